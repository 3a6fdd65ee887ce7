/*
 * Base for flags enabled per user group: any group in the store may be offered, and a chosen list
 * becomes a value through PerGroupFlagValue's indexer.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.query.asIterable

abstract class PerGroupAbstractFeatureFlag(propertyName: String, defaultValue: Boolean = false) : AbstractFeatureFlag(propertyName, defaultValue) {
    override fun getFlagValueForGroups(groups: Iterable<XdUserGroup>): FeatureFlagValue = PerGroupFlagValue[groups]
    override val allPossibleUserGroups: Iterable<XdUserGroup> get() = XdUserGroup.all().asIterable()
}
