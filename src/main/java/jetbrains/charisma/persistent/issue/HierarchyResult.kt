/*
 * Carries a built hierarchy: the localId-to-node index, the top-level nodes and the issue
 * iterable.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity

data class HierarchyResult(val index: LongHashMap<HierarchyNode>, val nodes: Collection<HierarchyNode>, val iterable: Iterable<Entity>)
