/*
 * Reads a comma-separated list of debug categories from a JVM system property once Hub integration
 * has started, and hands it to the log file service.
 */
package jetbrains.youtrack.logging

import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.OnApplicationState
import jetbrains.youtrack.api.misc.logFileService

import org.springframework.stereotype.Component

@Component
class LogCategoriesInitializer : AppLifecycleListener {
    @OnApplicationState(ApplicationState.HUB_INTEGRATION_STARTED)
    fun changed() {
        // A missing property gives an empty list. Entries are not trimmed, so "a, b" keeps a
        // leading space on "b".
        val categories = System.getProperty("jetbrains.youtrack.debugCategories")?.split(",") ?: emptyList()
        logFileService.debugCategories = categories
    }
}
