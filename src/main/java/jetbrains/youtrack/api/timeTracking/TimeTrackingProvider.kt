/*
 * Exposes the bean registered as "timeTrackingProvider" as a top-level property.
 */
package jetbrains.youtrack.api.timeTracking

import jetbrains.charisma.timetracking.TimeTrackingProvider
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Each read repeats the lookup; a bean of another type throws ClassCastException.
 */
val timeTrackingProvider: TimeTrackingProvider
    get() = ServiceLocator.getBean("timeTrackingProvider") as TimeTrackingProvider
