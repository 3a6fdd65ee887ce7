/*
 * Keeps an in-memory map from each issue's local id to its parent issue's entity id, so a batch of
 * issues can have its parents resolved without querying the store. init fills the map in one pass
 * over every issue that has a parent. addedOrUpdated and removed then keep it current, and
 * extractParentIds only reads it. The map is concurrent, so updates and reads may overlap.
 */
package jetbrains.charisma.persistent.issue

import java.util.concurrent.ConcurrentHashMap

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.SourceMappingIterator
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.filter

import mu.KLogging

class CacheParentStrategy : ParentIssueCachingStrategy {

    companion object : KLogging()

    /**
     * Keyed by local id alone, so every lookup and removal below uses localId rather than the full
     * entity id.
     */
    private val parents = ConcurrentHashMap<Long, EntityId>()

    override fun extractParentIds(issues: Iterable<Entity>, list: List<EntityId>, indices: LongHashMap<Int>): LongHashMap<Any?> {
        val result = LongHashMap<Any?>()
        for (id in list) {
            val localId = id.localId
            val parentId = parents[localId]
            // A parent is reported only when its local id has an entry in indices. For example,
            // with list [7, 8], cached parents 7→5 and 8→9, and indices holding only 5, the result
            // is {7: id of 5}, and 8 is left out.
            if (parentId != null && indices[parentId.localId] != null) {
                result[localId] = parentId
            }
        }
        return result
    }

    override fun addedOrUpdated(issue: XdIssue) {
        val parent = issue.parent
        // A deleted issue, or one whose parent was cleared, loses its entry, so a stale parent is
        // not returned.
        if (parent != null && !issue.deleted) {
            parents[issue.entityId.localId] = parent.entityId
        } else {
            parents.remove(issue.entityId.localId)
        }
    }

    override fun removed(issue: XdIssue) {
        parents.remove(issue.entityId.localId)
    }

    override fun init() {
        val startTime = System.currentTimeMillis()
        logger.info("starting initializing parent issues cache")

        val issuesWithParent = XdIssue.filter { it.parent ne null }.entityIterable as TreeKeepingEntityIterable
        val instantiate = issuesWithParent.instantiate() as EntityIterableBase
        val parentsIter = instantiate.selectMany("parent").iterator()
        // the source mapping iterator yields each parent together with the issue it belongs to
        if (parentsIter is SourceMappingIterator) {
            while (parentsIter.hasNext()) {
                val parent = parentsIter.nextId()
                if (parent != null)
                    // sourceId is read after nextId, so it names the issue whose parent was just
                    // returned.
                    parents[parentsIter.sourceId.localId] = parent
            }
        }
        logger.info("initializing parent issues cache took ${System.currentTimeMillis() - startTime} ms")
    }
}
