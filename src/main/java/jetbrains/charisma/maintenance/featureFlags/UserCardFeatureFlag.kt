package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupFeatureFlag
import org.springframework.stereotype.Component

/**
 * Per-group flag registered under this exact bean name, so name-based lookups must match it.
 */
@Component("userCardFeatureFlag")
class UserCardFeatureFlag : PerGroupFeatureFlag("jetbrains.youtrack.feature.userCard",
        "Show user cards on hover",
        true) {

    override val isInternal: Boolean
        get() = true

    /**
     * Unlike isInternal, this is part of the flag's contract that callers check before disabling.
     */
    override val canBeSwitchedOff: Boolean get() = true
}
