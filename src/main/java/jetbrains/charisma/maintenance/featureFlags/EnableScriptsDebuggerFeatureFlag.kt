/*
 * Declares a per-group scripts debugger flag whose default comes from the caller and whose name
 * and description are localized.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

/**
 * FeatureFlagsConfiguration derives this default from the hosted check, so it differs by
 * installation type.
 */
class EnableScriptsDebuggerFeatureFlag(defaultValue: Boolean) : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.enableScriptsDebugger", defaultValue) {
    override val displayedName: String
        get() = Localization.scriptsDebuggerFeatureFlagName()

    override val description: String
        get() = Localization.scriptsDebuggerFeatureFlagDescription()

    /**
     * This is re-read on each access, so the flag is internal exactly when the installation is
     * hosted.
     */
    override val isInternal: Boolean
        get() = ConfigurationUtil.isYoutrackHosted

    override val canBeSwitchedOff: Boolean
        get() = true
}
