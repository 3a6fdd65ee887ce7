/*
 * Fetches the time tracking provider bean by name, cast to TimeTrackingProvider.
 */
package jetbrains.charisma.timeTracking

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getTimeTrackingProvider() = ServiceLocator.getBean("timeTrackingProvider") as TimeTrackingProvider
