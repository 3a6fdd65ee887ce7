/*
 * Represents a flag that is on or off for everyone, with two shared instances chosen by the
 * boolean indexer.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.getXdAllUsersGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.queryOf

class GlobalFlagValue(val value: Boolean) : FeatureFlagValue {
    companion object {
        val ENABLED = GlobalFlagValue(true)
        val DISABLED = GlobalFlagValue(false)
        operator fun get(value: Boolean): FeatureFlagValue = if (value) ENABLED else DISABLED
    }

    override fun isEnabled(): Boolean = value
    /**
     * An enabled value reports only the all-users group; a disabled one reports no groups.
     */
    override fun getUserGroups(): XdQuery<XdUserGroup> = if (value) {
        queryOf(XdUserGroup, getXdAllUsersGroup())
    } else {
        emptyQuery(XdUserGroup)
    }

    /**
     * Equality and hash depend only on the boolean, so a separately constructed instance equals
     * the shared one.
     */
    override fun equals(other: Any?): Boolean =
        other is GlobalFlagValue && other.isEnabled == isEnabled

    override fun hashCode(): Int =
        isEnabled.hashCode()
}
