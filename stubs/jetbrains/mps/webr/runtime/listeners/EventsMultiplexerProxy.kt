// Stands in for the old web framework's entity listener registry (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.listeners

import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.database.IEventsMultiplexer
import org.springframework.beans.factory.ObjectProvider
import org.springframework.stereotype.Component

/** Registers entity-type listeners with the events multiplexer of the entity store. */
@Component("eventsMultiplexerProxy")
class EventsMultiplexerProxy(private val eventsMultiplexer: ObjectProvider<IEventsMultiplexer>) {
    fun addListener(entityType: String, listener: IEntityListener<*>) {
        eventsMultiplexer.getObject().addListener(entityType, listener)
    }

    fun removeListener(entityType: String, listener: IEntityListener<*>) {
        eventsMultiplexer.getObject().removeListener(entityType, listener)
    }
}
