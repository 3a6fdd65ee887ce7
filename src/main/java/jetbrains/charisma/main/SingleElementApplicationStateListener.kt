/*
 * Adapts ApplicationStateListener so that subclasses implement only the parameterless changed(),
 * which is called only when the new state equals targetState.
 */
package jetbrains.charisma.main

import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener

abstract class SingleElementApplicationStateListener(val targetState: ApplicationState) : ApplicationStateListener {

    override fun changed(newState: ApplicationState) {
        if (newState == targetState) {
            changed()
        }
    }

    abstract fun changed()

}
