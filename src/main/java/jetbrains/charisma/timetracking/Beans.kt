package jetbrains.charisma.timeTracking

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Looked up by bean name on every call; another bean type fails the cast.
 */
fun getTimeTrackingProvider() = ServiceLocator.getBean("timeTrackingProvider") as TimeTrackingProvider
