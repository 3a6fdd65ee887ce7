/*
 * Tells the REST framework which sub-resource serves a flag's group collection: for every flag and
 * property, it builds a FeatureFlagGroupsSubResource.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1

/**
 * Serves the groups of a feature flag through FeatureFlagGroupsSubResource.
 */
object FeatureFlagGroupsResourceFactory : ResourceFactory<FeatureFlag, Collection<UserGroup>> {
    /**
     * The casts give the sub-resource the mutable collection type it takes; they are not checked
     * at run time, since generic types are erased.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getSubResourceForEntity(parent: FeatureFlag,
                                         property: KMutableProperty1<FeatureFlag, Collection<UserGroup>>,
                                         meta: MetaData<FeatureFlag, Collection<UserGroup>>): Any =
        FeatureFlagGroupsSubResource(parent,
            property as KMutableProperty1<FeatureFlag, MutableCollection<UserGroup>>,
            meta as MetaData<FeatureFlag, MutableCollection<UserGroup>>)
}
