/*
 * Receives a new application state through its single changed callback.
 */
package jetbrains.youtrack.api.application

interface ApplicationStateListener {
    fun changed(newState: ApplicationState)
}
