/*
 * Reorders entities that keep their position in an integer ordinal, and renumbers only as many
 * neighbours as a move requires.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.gap.resource.Entity

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.first

abstract class OrdinalBasedEntityInDatabaseOrder<T : Entity, X> : EntityInDatabaseEnabledOrder<T, X>() where X : XdEntity, X : OrdinalBasedEntity {
    abstract fun getSortedElements(): XdQuery<X>

    override fun doMove(leading: X?, moved: X) {
        val sorted = getSortedElements()
        if (leading == null) {
            moved.ordinal = sorted.first().ordinal - 1
        } else {
            // Assumes getSortedElements is ascending by ordinal. After leading, moved takes
            // leading+1, and each later item is raised to one above its predecessor until a gap
            // appears. Example: A1, B2, C3, with C moved after A, gives C2 and B3.
            var prevOrdinal: Int? = null
            for (item in sorted.asIterable()) {
                if (item == moved){
                    continue
                }
                if (prevOrdinal != null) {
                    if (item.ordinal > prevOrdinal) {
                        return
                    }
                    item.ordinal = ++prevOrdinal
                }
                if (item == leading) {
                    moved.ordinal = leading.ordinal + 1
                    prevOrdinal = moved.ordinal
                }
            }
        }
    }

}
