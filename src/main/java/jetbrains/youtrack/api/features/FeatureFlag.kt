package jetbrains.youtrack.api.features

import jetbrains.youtrack.core.persistent.user.XdUserGroup

/**
 * A switch for a feature, set globally or for some user groups; each flag is a bean.
 */
interface FeatureFlag {
    /**
     * The configuration parameter that may set the flag, also the key of its stored state.
     */
    val propertyName: String

    val defaultValue: FeatureFlagValue

    var value: FeatureFlagValue

    /**
     * Whether the flag is on for the current user; setting it switches the flag for everyone.
     */
    var isEnabled: Boolean

    val displayedName: String?

    val description: String?

    val canBeSwitchedOff: Boolean

    val isInternal: Boolean

    val isExperimental: Boolean
        get() = false

    /**
     * The groups the flag may be turned on for.
     */
    val allPossibleUserGroups: Iterable<XdUserGroup>

    fun getFlagValueForGroups(groups: Iterable<XdUserGroup>): FeatureFlagValue

    fun enableForGroups(groups: Iterable<XdUserGroup>)

    /**
     * Called after the value of the flag changed.
     */
    fun onChange(newValue: FeatureFlagValue, oldValue: FeatureFlagValue) {
    }
}
