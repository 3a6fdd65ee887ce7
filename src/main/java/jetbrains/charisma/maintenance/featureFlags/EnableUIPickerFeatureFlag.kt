/*
 * The UI picker flag: its key, its default of off, its localized name and text, and its switch
 * rules.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

/**
 * Global flag, off by default.
 */
class EnableUIPickerFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.enableUIPicker", false) {
    override val displayedName: String
        get() = Localization.enableUIPickerFeatureFlagName()

    override val description: String
        get() = Localization.enableUIPickerFeatureFlagDescription()

    override val isInternal: Boolean
        get() = false

    /**
     * Because this is true, the flag can be set back to off after it was turned on.
     */
    override val canBeSwitchedOff: Boolean
        get() = true
}
