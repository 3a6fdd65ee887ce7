/*
 * Gives access to the live-update logger, slowness thresholds and event beans, each looked up from
 * the service locator on every access.
 */
package jetbrains.youtrack.eventSource

import java.util.Locale

import jetbrains.charisma.eventSource.EventSourceBusResource
import jetbrains.youtrack.api.events.EventMergeProvider
import jetbrains.youtrack.spring.runtime.ServiceLocator

import mu.KLogger
import mu.NamedKLogging

val liveUpdateLog: KLogger = NamedKLogging("liveupdate").logger


/**
 * Evaluates to 2,000,000,000, which still fits within Int's maximum of 2,147,483,647.
 */
const val millisSlowWrite = 2000 * 1000 * 1000

const val millisSlowQuery = 20 * 1000 * 1000

val eventSourceBus: EventSourceBusResource
    get() = EventSourceBusResource::class.java.simpleName.let {
        // Lowercases the first letter with Locale.ROOT, so "EventSourceBusResource" becomes
        // "eventSourceBusResource" whatever the default locale is.
        ServiceLocator.getBean(it.take(1).lowercase(Locale.ROOT) + it.drop(1)) as EventSourceBusResource
    }

fun getEventMergeProvider(): EventMergeProvider {
    return ServiceLocator.getBean("eventMergeProvider") as EventMergeProvider
}
