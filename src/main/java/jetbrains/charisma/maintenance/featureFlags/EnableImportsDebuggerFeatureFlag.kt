/*
 * Declares an internal global flag, off by default, for the remote imports debugger; its key
 * includes Remote even though the class name does not.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class EnableImportsDebuggerFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.enableRemoteImportsDebugger", false) {
    override val displayedName: String
        get() = "Remote Imports Debugger"

    override val description: String
        get() = "Remote Imports Debugger"

    override val isInternal: Boolean
        get() = true

    override val canBeSwitchedOff: Boolean
        get() = true
}
