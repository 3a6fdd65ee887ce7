/*
 * Holds the current application state; isShuttingDown is true from SHUTTING_DOWN through
 * SHUT_DOWN.
 */
package jetbrains.youtrack.api.application

interface ApplicationStateHolder {
    fun get(): ApplicationState

    fun set(applicationState: ApplicationState)

    val isShuttingDown: Boolean
        get() = !get().isEarlierThan(ApplicationState.SHUTTING_DOWN)
}
