package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.xdAllUsersGroup

/**
 * A flag that is on or off for everyone: it is on for a group list only when the list holds the all-users group.
 */
abstract class GlobalAbstractFeatureFlag(propertyName: String, defaultValue: Boolean = false) : AbstractFeatureFlag(propertyName, defaultValue) {
    override fun getFlagValueForGroups(groups: Iterable<XdUserGroup>): FeatureFlagValue = GlobalFlagValue[groups.any { it.allUsersGroup }]

    override val allPossibleUserGroups: Iterable<XdUserGroup> get() = listOf(xdAllUsersGroup)
}
