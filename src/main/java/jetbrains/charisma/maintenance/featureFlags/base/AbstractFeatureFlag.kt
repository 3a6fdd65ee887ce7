/*
 * Reads and writes a flag. A read goes to the provider's cache. A write is checked, stored in the
 * entity, pushed to the cache and, when it differs from the old value, reported through onChange.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.XdFeatureFlagState
import jetbrains.charisma.maintenance.featureFlags.featureFlagProvider
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.persistent.user.XdUserGroup

/**
 * A flag whose value is cached by the provider and stored as the groups it is on for.
 */
abstract class AbstractFeatureFlag(override val propertyName: String, defaultValue: Boolean) : FeatureFlag {
    override val defaultValue: FeatureFlagValue = GlobalFlagValue[defaultValue]

    override var value: FeatureFlagValue
        get() = featureFlagProvider.getValue(this)
        set(value) {
            // Read before storing, so the comparison below sees the value that was in force.
            val oldValue = this.value
            // Only a move into fully off is refused; a flag that is already off may be set off
            // again.
            if (!canBeSwitchedOff && value == GlobalFlagValue.DISABLED && oldValue != GlobalFlagValue.DISABLED) {
                throw LogicException(Localization.cantSwitchOffFeatureFlag())
            }
            XdFeatureFlagState.setValue(propertyName, value)
            // The cache is updated after the store, so later reads see the new value.
            featureFlagProvider.setValue(this, value)
            if (value != oldValue) {
                onChange(value, oldValue)
            }
        }

    override var isEnabled: Boolean
        get() = value.isEnabled
        set(enabled) {
            value = GlobalFlagValue[enabled]
        }

    override val displayedName: String? get() = null

    override val description: String? get() = null

    override val canBeSwitchedOff: Boolean get() = true

    override val isInternal: Boolean get() = false

    override fun enableForGroups(groups: Iterable<XdUserGroup>) {
        // Subclasses decide how the group list maps to a value.
        value = getFlagValueForGroups(groups)
    }
}
