/*
 * Declares an internal global flag, on by default, for the features promo; its localized name and
 * description are read from Localization on each access.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class ShowFeaturesPromoFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.showFeaturesPromo", true) {
    override val displayedName: String
        get() = Localization.showFeaturesPromoFlagName()

    override val description: String
        get() = Localization.showFeaturesPromoFlagDescription()

    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = true
}
