/*
 * Exposes two Spring beans as top-level properties; each read fetches the bean by name from the
 * service locator and casts it.
 */
package jetbrains.charisma.eventSource

import jetbrains.youtrack.api.events.EventMergeProvider
import jetbrains.youtrack.spring.runtime.ServiceLocator

val eventSourceBus: EventSourceBusResource
    get() = ServiceLocator.getBean("eventSourceBusResource") as EventSourceBusResource

val eventMergeProvider: EventMergeProvider
    get() = ServiceLocator.getBean("eventMergeProvider") as EventMergeProvider
