/*
 * Registers and removes DNQ entity listeners on the events multiplexer for one entity type,
 * converting each listener to the legacy listener form first.
 */
package jetbrains.charisma.main

import jetbrains.mps.webr.runtime.listeners.EventsMultiplexerProxy
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.asLegacyListener

/**
 * Fetched from ServiceLocator on every access.
 */
val eventsMultiplexerProxy: EventsMultiplexerProxy
    get() = ServiceLocator.getBean("eventsMultiplexerProxy") as EventsMultiplexerProxy

fun <XD : XdEntity> XdEntityType<out XD>.addLocalListener(listener: XdEntityListener<in XD>) {
    eventsMultiplexerProxy.addListener(this.entityType, listener.asLegacyListener())
}

fun <XD : XdEntity> XdEntityType<out XD>.removeLocalListener(listener: XdEntityListener<in XD>) {
    eventsMultiplexerProxy.removeListener(this.entityType, listener.asLegacyListener())
}
