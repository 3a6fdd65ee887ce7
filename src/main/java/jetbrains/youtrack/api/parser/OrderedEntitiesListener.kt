package jetbrains.youtrack.api.parser

import jetbrains.exodus.entitystore.EntityId

/**
 * Told of each entity as a sort puts it in order.
 */
interface OrderedEntitiesListener {
    fun onEntityOrdered(entityId: EntityId)

    fun onChildEntityOrdered(entityId: EntityId) {}

    /**
     * Called once the ordered entities are all reported; the rest follow unordered.
     */
    fun onOrderFinished() {}
}
