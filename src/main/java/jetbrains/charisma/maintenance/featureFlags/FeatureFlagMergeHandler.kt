/*
 * Keeps feature flag group assignments in step when user groups are merged or deleted. For every
 * stored flag state that lists the old group, the target group replaces it, and the per-group
 * value rebuilt from the new set is written back through featureFlagProvider.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupFlagValue
import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component

@Component
class FeatureFlagMergeHandler : UserGroupMergeHandler {
    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        XdFeatureFlagState.query(XdFeatureFlagState::groups contains from).asSequence().forEach {
            it.groups.remove(from)
            it.groups.add(to)

            // Recomputes the provider value from the edited group set so that it names the target
            // group.
            featureFlagProvider.setValue(it.propertyName, PerGroupFlagValue.get(it.groups.asIterable()))
        }
    }

    /**
     * A deletion is handled as a merge into the successor group.
     */
    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) = groupMerged(deleted, successor)

    /**
     * Loads every flag state into a list and reports true as soon as any of them contains the
     * group.
     */
    override fun hasUsages(group: XdUserGroup) = XdFeatureFlagState.all().toList().any {
        group in it.groups
    }
}
