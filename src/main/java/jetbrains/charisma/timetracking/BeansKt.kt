/*
 * Resolves the time tracking provider bean by name on every read.
 */
package jetbrains.charisma.timetracking

import jetbrains.youtrack.spring.runtime.ServiceLocator

val timeTrackingProvider: TimeTrackingProvider get() = ServiceLocator.getBean<TimeTrackingProvider>("timeTrackingProvider")
