/*
 * Declares an internal global flag, off by default, that lifts restrictions on suspended users so
 * they can receive notifications, be mentioned and be assigned to issues.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class ExcludeSuspendedUserRestrictionsFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.excludeSuspendedUserRestrictions", false) {
    override val displayedName: String
        get() = "Exclude suspended user restrictions"

    override val description: String
        get() = "Allows suspended users to get notifications, to be mentioned and be an issue's assignees"

    override val canBeSwitchedOff: Boolean
        get() = true

    override val isInternal: Boolean
        get() = true
}
