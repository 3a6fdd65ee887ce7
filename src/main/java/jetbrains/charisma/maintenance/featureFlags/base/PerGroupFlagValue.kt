/*
 * Represents a flag enabled only for members of selected user groups, checked against the
 * logged-in user on each call.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.charisma.main.isNotEmpty
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.getLoggedInUser

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size

class PerGroupFlagValue(groups: Iterable<XdUserGroup> = emptyList()) : FeatureFlagValue {
    companion object {
        /**
         * A list containing the all-users group becomes ENABLED, an empty list DISABLED, and
         * anything else a per-group value.
         */
        operator fun get(groups: Iterable<XdUserGroup>): FeatureFlagValue =
            if (groups.any { it.allUsersGroup }) {
                GlobalFlagValue.ENABLED
            } else if (isNotEmpty(groups)) {
                PerGroupFlagValue(groups)
            } else {
                GlobalFlagValue.DISABLED
            }
    }

    val groups: Set<XdUserGroup> = groups.toSet()
    override fun isEnabled(): Boolean =
        groups.any { getLoggedInUser().isInGroup(it) }

    override fun getUserGroups(): XdQuery<XdUserGroup> = if (groups.isEmpty()) {
        emptyQuery(XdUserGroup)
    } else {
        XdUserGroup.all().query(IterableDecorator(groups.filterNotNull().map { it.entity }))
    }

    override fun equals(other: Any?): Boolean {
        if (other !is PerGroupFlagValue) {
            return false
        }
        val size = userGroups.size()
        // Values are equal when both hold the same groups: for {a,b} against {a,b,c} the
        // intersection has 2 elements, matching this size, but the other side has 3, so the result
        // is false.
        return userGroups.intersect(other.userGroups).size() == size &&
                other.userGroups.size() == size
    }

    /**
     * Equal values have equal group counts, so the count is a consistent hash.
     */
    override fun hashCode(): Int {
        return userGroups.size()
    }

}
