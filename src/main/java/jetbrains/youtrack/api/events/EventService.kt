/*
 * Declares the event reader, a by-name bean lookup run on each read, and an empty event-merge
 * marker interface.
 */
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity

/**
 * Reads the events recorded for entities.
 */
interface EventService {
    fun getLastEvent(entity: XdEntity): Entity?
}

val eventService: EventService
    get() = ServiceLocator.getBean("eventService") as EventService

interface EventMergeProvider
