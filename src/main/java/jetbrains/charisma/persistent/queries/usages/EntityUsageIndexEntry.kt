package jetbrains.charisma.persistent.queries.usages

/**
 * The number of issues of project [projectId] that use entity [entityId]; entries are ordered by entity, then
 * project, so the count takes no part in lookups.
 */
class EntityUsageIndexEntry(val entityId: Long, val projectId: Long, val count: Long = 0) : Comparable<EntityUsageIndexEntry> {
    override fun compareTo(other: EntityUsageIndexEntry): Int = compareValuesBy(this, other, { it.entityId }, { it.projectId })
}
