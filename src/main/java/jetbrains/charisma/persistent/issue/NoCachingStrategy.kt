/*
 * A strategy that keeps no state: the init, add and remove hooks do nothing, and parent ids are
 * read from the store on every call by following each issue's "parent" link.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.SourceMappingIterator
import jetbrains.youtrack.core.persistent.issue.XdIssue

object NoCachingStrategy : ParentIssueCachingStrategy {
    override fun init() {}
    override fun addedOrUpdated(issue: XdIssue) {}
    override fun removed(issue: XdIssue) {}

    /**
     * list is used only to size the result map. The map is keyed by the child issue's local id,
     * and each value is the parent's EntityId.
     */
    override fun extractParentIds(issues: Iterable<Entity>, list: List<EntityId>, indices: LongHashMap<Int>): LongHashMap<Any?>? {
        // Returns null for any other Iterable, so the caller receives no parent map at all.
        return if (issues is EntityIterableBase) {
            val result = LongHashMap<Any?>(list.size)
            val links = issues.source.selectMany("parent")

            // Maps each issue's local id to its parent id, keeping only parents present in the given indices
            val it = links.iterator() as? SourceMappingIterator
            // If the link iterator is not a SourceMappingIterator, the child's source id can't be
            // read, and an empty map is returned.
            if (it != null) {
                while (it.hasNext()) {
                    val parentId = it.nextId()
                    // A parent is skipped when its local id has no entry in indices.
                    if (parentId != null && indices.get(parentId.localId) != null) {
                        result.put(it.sourceId.localId, parentId)
                    }
                }
            }
            result
        } else {
            null
        }
    }
}
