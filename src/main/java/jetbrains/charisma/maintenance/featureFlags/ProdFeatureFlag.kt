/*
 * Declares an internal global flag, off by default, that is meant to be turned on for production
 * and related environments such as staging.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class ProdFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.prod", false) {
    override val displayedName: String
        get() = "It it's prod"

    override val description: String
        get() = "Should be true for prod and related environments like staging"

    override val canBeSwitchedOff = true

    override val isInternal = true
}
