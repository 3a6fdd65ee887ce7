/*
 * Declares an internal per-group flag, off by default, that turns on the new navigation.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupAbstractFeatureFlag

class ShowNewNavigationFeatureFlag : PerGroupAbstractFeatureFlag("jetbrains.youtrack.feature.showNewNavigation", false) {
    override val displayedName: String
        get() = "Show new navigation"

    override val description: String
        get() = "Show new navigation"

    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = true
}
