/*
 * Declares an internal global flag, off by default, that allows issue fields to be placed on the
 * left side of the single issue view.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class AllowFieldsOnTheLeftFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.allowFieldsOnTheLeft", false) {
    override val isInternal: Boolean
        get() = true

    override val displayedName: String
        get() = "Issue fields on the left"

    override val description: String
        get() = "Allows to have issue fields on the left on single issue view"

    override val canBeSwitchedOff: Boolean
        get() = true
}
