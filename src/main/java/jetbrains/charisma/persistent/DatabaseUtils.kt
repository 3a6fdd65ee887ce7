/*
 * Folds entity ids into an EntityIdSet, keeping at each step the set that add returns rather than
 * the initial one.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.util.EntityIdSetFactory

object DatabaseUtils {
    /**
     * The ids of the entities of [iterable].
     */
    fun toIdSet(iterable: Iterable<Entity>): EntityIdSet =
        iterable.fold(EntityIdSetFactory.newSet()) { set, entity -> set.add(entity.id) }
}
