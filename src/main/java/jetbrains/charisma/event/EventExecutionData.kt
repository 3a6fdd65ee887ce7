/*
 * Holds one changed target, its container, and the ordered events recorded against it.
 */
package jetbrains.charisma.event

import jetbrains.exodus.core.dataStructures.Pair
import jetbrains.exodus.entitystore.Entity

class EventExecutionData(val target: Entity, val container: Entity) {
    val events = mutableListOf<Pair<InMemoryEventType, Entity>>()
}
