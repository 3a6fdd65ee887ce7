package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

/**
 * Global flag, off by default; new user profiles take the simplified UI when it is on.
 */
class LandToLiteFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.landToLite", false) {
    override val displayedName: String
        get() = Localization.landToLiteFeatureFlagName()

    override val description: String
        get() = Localization.landToLiteFeatureFlagDescription()

    override val isInternal: Boolean
        get() = false

    override val canBeSwitchedOff: Boolean
        get() = true
}
