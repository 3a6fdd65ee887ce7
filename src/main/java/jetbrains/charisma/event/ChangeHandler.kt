/*
 * Contract for per-entity-type change handlers that EventIssueListener looks up by target entity
 * type and calls for each pending change before a flush.
 */
package jetbrains.charisma.event

import jetbrains.exodus.database.TransientEntityChange
import jetbrains.youtrack.api.events.EventMarker

interface ChangeHandler {
    fun getTargetEntityType(): String
    fun getEventEntityType(): String
    fun isTarget(): Boolean
    fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?, eventOriginId: String?)
}
