package jetbrains.charisma.persistent.queries.usages

import jetbrains.exodus.core.dataStructures.persistent.AbstractPersistent23Tree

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
