/*
 * Fetches the sessionManager bean from the service locator on each access and casts it.
 */
@file:JvmName("BeansKt")

package jetbrains.charisma.maintenance.telemetry

import jetbrains.charisma.maintenance.SessionManager
import jetbrains.youtrack.spring.runtime.ServiceLocator

val sessionManager: SessionManager
    get() = ServiceLocator.getBean("sessionManager") as SessionManager
