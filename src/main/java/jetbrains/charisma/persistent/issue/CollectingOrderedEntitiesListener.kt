/*
 * Records the entity ids reported as ordered, and separately those reported as ordered children,
 * so they can later be checked with isOrdered and isChildOrdered.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.parser.OrderedEntitiesListener

open class CollectingOrderedEntitiesListener : OrderedEntitiesListener {
    private val orderedEntityIds = hashSetOf<EntityId>()
    private val orderedChildEntityIds = hashSetOf<EntityId>()

    override fun onEntityOrdered(entityId: EntityId) {
        orderedEntityIds.add(entityId)
    }

    fun isOrdered(entityId: EntityId): Boolean {
        return entityId in orderedEntityIds
    }

    override fun onChildEntityOrdered(entityId: EntityId) {
        orderedChildEntityIds.add(entityId)
    }

    fun isChildOrdered(entityId: EntityId): Boolean {
        return entityId in orderedChildEntityIds
    }

    /**
     * Only delegates to the interface; both collected sets are kept after ordering finishes.
     */
    override fun onOrderFinished() {
        super.onOrderFinished()
    }
}
