/*
 * Reports web activity if the event bus has any connection or any copied session was accessed less
 * than timeout milliseconds ago.
 */
@file:JvmName("ActiveSessionsKt")

package jetbrains.charisma.maintenance.telemetry

import jetbrains.charisma.main.webrSessionListener
import jetbrains.youtrack.eventSource.eventSourceBus

fun hasWebActivity(timeout: Long = 18000L): Boolean =
    eventSourceBus.hasConnections() || webrSessionListener.copiedSessions.any {
        // Example: with the default 18000, a session idle for 20000 ms does not count.
        System.currentTimeMillis() - it.lastAccessedTime < timeout
    }
