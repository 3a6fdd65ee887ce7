/*
 * A Spring service that orders the root issues of a hierarchy and looks up ordered-issue providers
 * for folders. getOrderedRootsIterable reads the folder's gzipped custom order as a list of longs,
 * builds a linear tree from the sorted issues using that list, sorts the tree's first component
 * and maps each member back to an entity in the current session.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.issue.HierarchyNode
import jetbrains.charisma.persistent.issue.getOrderedIssuesProviderFactory
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.order.OrderedLongIterable
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.session
import org.springframework.stereotype.Service
import java.util.zip.GZIPInputStream

@Service("hierarchyRootsOrderProvider")
open class HierarchyRootsOrderProvider {
    fun getOrderedRootsIterable(sortedIssues: Iterable<Entity>, issueFolder: XdIssueFolder): Iterable<Entity> {
        // A folder without a custom order gives an empty list.
        val explicitlySortedRoots: List<Long> = issueFolder.customOrder?.let { customOrder ->
            OrderedLongIterable(GZIPInputStream(customOrder)).toList()
        } ?: emptyList()
        val linearTree = HierarchyNode.Companion.buildLinearTree(sortedIssues, null, 0, explicitlySortedRoots)
        return linearTree.first.sorted().map { e -> transientEntityStore.session.getEntity(e.member) }
    }

    /**
     * A null folder gives null without consulting the factory.
     */
    fun getOrderedIssuesProvider(folder: XdIssueFolder?): OrderedIssuesProvider<*>? = folder?.let { f ->
        getOrderedIssuesProviderFactory().getProvider(f, null, false)
    }
}
