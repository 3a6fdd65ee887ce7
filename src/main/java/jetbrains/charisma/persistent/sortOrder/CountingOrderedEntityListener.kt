/*
 * Counts the entity IDs reported as ordered through the listener callback, and reset sets the
 * tally back to zero.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.parser.OrderedEntitiesListener

class CountingOrderedEntityListener : OrderedEntitiesListener {
    var count: Int = 0
        private set

    override fun onEntityOrdered(entityId: EntityId) {
        count++
    }

    fun reset() {
        count = 0
    }
}
