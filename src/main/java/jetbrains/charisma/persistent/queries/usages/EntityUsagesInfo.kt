package jetbrains.charisma.persistent.queries.usages

import jetbrains.exodus.core.dataStructures.persistent.AbstractPersistent23Tree

/**
 * Usage counts by entity and project; null where the entity has no use in the project.
 */
class EntityUsagesInfo(private val index: AbstractPersistent23Tree<EntityUsageIndexEntry>) {
  fun get(entityId: Long, projectId: Long): Long? = index.getEntry(EntityUsageIndexEntry(entityId, projectId))?.count
}

  // return entry or null
fun AbstractPersistent23Tree<EntityUsageIndexEntry>.getEntry(entry: EntityUsageIndexEntry): EntityUsageIndexEntry? {
  // The tail iterator starts at the smallest entry not below the key, so only its first element
  // can match.
  val aTree = tailIterator(entry)
  if (aTree.hasNext()) {
    val otherEntry = aTree.next() as EntityUsageIndexEntry
    // Only entity and project must match; other fields of the key are ignored.
    if (otherEntry.entityId == entry.entityId && otherEntry.projectId == entry.projectId) {
      return otherEntry
    }
  }
  return null
}
