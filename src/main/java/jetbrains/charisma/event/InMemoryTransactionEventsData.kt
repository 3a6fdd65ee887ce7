/*
 * Collects one transaction's change events, grouped by target entity, together with the author,
 * the changes tracker and the timestamp of the flush. Handlers add events during the flush, and
 * the producer later reads them back through getState and getRemovedEntities.
 */
package jetbrains.charisma.event

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.core.dataStructures.Pair
import jetbrains.exodus.core.dataStructures.decorators.HashSetDecorator
import jetbrains.exodus.database.TransientChangesTracker
import jetbrains.exodus.entitystore.Entity

class InMemoryTransactionEventsData(val author: Entity?, val changesTracker: TransientChangesTracker, val timestamp: Long) {

    /**
     * Insertion-ordered, so targets come back in the order their first event was added.
     */
    private val _state = LinkedHashMap<Entity, EventExecutionData>()
    private val _removedEvents = HashSetDecorator<RemovedEntityData>()

    fun addCreatedEvent(type: InMemoryEventType, container: Entity, target: Entity, event: Entity?) {
        if (!EntityOperations.equals(target, null)) {
            // The container is fixed by the first event for a target; for example, ADD then MODIFY
            // on one issue yields a single entry holding two pairs, with the container from the
            // ADD call.
            val executionData = _state[target] ?: let {
                val data = EventExecutionData(target, container)
                _state[target] = data
                data
            }
            executionData.events.add(Pair(type, event))
        }
    }

    fun addRemovedEvent(event : RemovedEntityData) {
        _removedEvents.add(event)
    }

    fun getState() : Map<Entity, EventExecutionData> = _state
    /**
     * Returns the live sets and maps without copying, and the removed-entity set drops duplicates
     * as defined by equals.
     */
    fun getRemovedEntities() : Set<RemovedEntityData> = _removedEvents
}
