/*
 * Declares the flag under its property key with off as the default, and fills in the shown name,
 * the text and the switch rules.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

/**
 * Global flag, off by default.
 */
class EnableFieldValuesRecalculationFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.enableFieldValuesRecalculation", false) {
    override val displayedName: String
        get() = Localization.enableFieldValueRecalculationFeatureFlagName()

    override val description: String
        get() = Localization.enableFieldValueRecalculationFeatureFlagDescription()

    override val isInternal: Boolean
        get() = false

    /**
     * Because this is true, the flag may be turned back off; AbstractFeatureFlag refuses that only
     * when it is false.
     */
    override val canBeSwitchedOff: Boolean
        get() = true
}
