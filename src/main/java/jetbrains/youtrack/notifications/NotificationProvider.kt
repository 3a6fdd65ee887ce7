package jetbrains.youtrack.notifications

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * The bean is looked up on every access, not cached.
 */
val notificationProvider: NotificationProvider get() = ServiceLocator.getBean("notificationProvider") as NotificationProvider
