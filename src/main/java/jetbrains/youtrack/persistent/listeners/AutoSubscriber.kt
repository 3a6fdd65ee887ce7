/*
 * Callbacks for entity changes, matched to entities by the targetEntityType name. Each callback
 * defaults to an empty body, so implementers override only the events they need.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.exodus.database.TransientEntityChange

interface AutoSubscriber {
    val targetEntityType: String

    fun onAddedEntity(change: TransientEntityChange) {
    }

    fun onUpdatedEntity(change: TransientEntityChange) {
    }

    fun onDeletedEntity(change: TransientEntityChange) {
    }
}
