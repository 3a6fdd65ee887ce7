/*
 * Exposes a feature flag's user groups as a child link sequence resource and changes only how each
 * referenced group is looked up.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1

class FeatureFlagGroupsSubResource(parent: FeatureFlag,
                                   property: KMutableProperty1<FeatureFlag, MutableCollection<UserGroup>>,
                                   meta: MetaData<FeatureFlag, MutableCollection<UserGroup>>) : ChildLinkSequenceResource<FeatureFlag, UserGroup>(parent, property, meta) {
    /**
     * Each incoming group is resolved through UserGroup.findSecured before the base resource works
     * with it.
     */
    override fun doFind(value: UserGroup): UserGroup = UserGroup.findSecured(value)
}
