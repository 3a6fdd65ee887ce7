package jetbrains.charisma.persistent.issue

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * How the parents of issues are found for the issue tree: read from the store, or kept in memory.
 */
interface ParentIssueCachingStrategy {
    fun init()

    fun addedOrUpdated(issue: XdIssue)

    fun removed(issue: XdIssue)

    /**
     * The parents of [issues] by the local id of each child, or null when they can't be read in one go.
     */
    fun extractParentIds(issues: Iterable<Entity>, list: List<EntityId>, indices: LongHashMap<Int>): LongHashMap<Any?>?
}
