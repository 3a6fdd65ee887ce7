/*
 * Adapts a feature flag's per-group enablement to the DatabaseEntities collection contract so the
 * REST layer can list, add and remove user groups. Reads come from the flag value's userGroups
 * entity iterable and are queried through the transient store's query engine. Each write rebuilds
 * the whole group list and hands it to enableForGroups.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.query.asIterable

class FeatureFlagGroups(featureFlag: FeatureFlag) : DatabaseEntities<UserGroup> {
    /**
     * Fails immediately with a null-pointer error if the wrapped FeatureFlag has no underlying
     * featureFlag.
     */
    private val flag = featureFlag.featureFlag!!

    override val entityType: Class<out UserGroup>
        get() = UserGroup::class.java

    override val iterable: Iterable<Entity>
        get() = flag.value.userGroups.entityIterable

    override val queryEngine: QueryEngine
        get() = transientEntityStore.queryEngine

    override fun add(element: UserGroup): Boolean {
        val group = element.xdEntity
        // Only groups listed in allPossibleUserGroups are accepted; any other group is rejected as
        // a bad request.
        return if (group in flag.allPossibleUserGroups) {
            flag.enableForGroups(flag.value.userGroups.asIterable() + group)
            true
        } else {
            throw LocalizedBadRequestException("FeatureFlag.cant_set_group")
        }
    }

    override fun clear() {
        // Clearing switches the flag off instead of emptying its group list.
        flag.isEnabled = false
    }

    override fun remove(element: UserGroup): Boolean {
        flag.enableForGroups(flag.value.userGroups.asIterable() - element.xdEntity)
        return true
    }
}
