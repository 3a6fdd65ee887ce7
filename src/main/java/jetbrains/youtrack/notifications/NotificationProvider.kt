/*
 * Exposes the notificationProvider Spring bean, fetched from ServiceLocator and cast on every
 * property read.
 */
package jetbrains.youtrack.notifications

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.notifications.NotificationProvider

val notificationProvider: NotificationProvider get() = ServiceLocator.getBean("notificationProvider") as NotificationProvider
