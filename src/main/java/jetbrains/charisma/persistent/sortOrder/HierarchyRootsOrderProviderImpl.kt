/*
 * Orders the top-level issues of a hierarchy for one folder. Any custom order stored on the folder
 * is unpacked and handed, with the already sorted issues, to the linear tree builder. The
 * resulting nodes are returned as entities from the current session.
 */
package jetbrains.charisma.persistent.sortOrder

import java.util.zip.GZIPInputStream

import jetbrains.charisma.persistent.HierarchyRootsOrderProvider
import jetbrains.charisma.persistent.issue.HierarchyNode
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.order.OrderedLongIterable
import jetbrains.youtrack.gaprest.transientEntityStore

import kotlinx.dnq.session
import kotlinx.dnq.toXd

import org.springframework.stereotype.Service

@Service("hierarchyRootsOrderProvider")
class HierarchyRootsOrderProviderImpl : HierarchyRootsOrderProvider {
    override fun getOrderedRootsIterable(sortedIssues: Iterable<Entity>, user: Entity, issueFolder: Entity): Iterable<Entity> {
        val customOrder = issueFolder.toXd<XdIssueFolder>().customOrder
        // Without a stored custom order, the builder gets an empty list; otherwise the value is
        // GZIP-decompressed and read fully.
        val explicitlySortedRoots = if (customOrder != null) OrderedLongIterable(GZIPInputStream(customOrder)).toList() else emptyList()
        val tree = HierarchyNode.buildLinearTree(sortedIssues, null, 0, explicitlySortedRoots)
        val nodes = tree.first
        // Sorts in place by the nodes' own ordering before mapping.
        nodes.sort()
        return nodes.map { transientEntityStore.session.getEntity(it.member) }
    }

}
