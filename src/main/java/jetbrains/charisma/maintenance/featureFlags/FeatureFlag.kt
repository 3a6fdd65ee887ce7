/*
 * Presents one API feature flag as a REST resource: read-only properties pass through to the
 * wrapped flag, and updateFrom writes changes back to it. Visibility and update rights depend on
 * the caller's admin permissions.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.api.features.FeatureFlag as ApiFeatureFlag

/**
 * Every property except userGroups reads featureFlag with !!, so a FeatureFlag used for reading
 * must wrap a flag.
 */
open class FeatureFlag(open val featureFlag: ApiFeatureFlag? = null) : DelegateProvider<FeatureFlag>() {

    override val id get() = featureFlag!!.propertyName

    open val enabled: Boolean get() = featureFlag!!.isEnabled

    open val displayName: String? get() = featureFlag!!.displayedName

    open val description: String? get() = featureFlag!!.description

    /**
     * True when the wrapped flag is a GlobalAbstractFeatureFlag; this decides which branch
     * updateFrom takes.
     */
    open val global: Boolean get() = featureFlag!! is GlobalAbstractFeatureFlag

    open val canBeSwitchedOff: Boolean get() = featureFlag!!.canBeSwitchedOff

    /**
     * Each read builds a FeatureFlagGroups around this resource, and
     * FeatureFlagGroupsResourceFactory serves it.
     */
    open var userGroups: Collection<UserGroup> by delegate<Collection<UserGroup>> {
        { self: FeatureFlag, _: String, _: Class<out UserGroup>? -> FeatureFlagGroups(self) }
    }.resource(FeatureFlagGroupsResourceFactory)

    open val allowedUserGroups: Iterable<UserGroup> by readOnlyDelegate {
        // Each possible group entity is wrapped as a UserGroup on every read.
        featureFlag!!.allPossibleUserGroups.map {
            XodusDatabase.wrap(UserGroup::class.java, it.entity)
        }
    }.resource(IterableValueResourceFactory())

    open val internal: Boolean get() = featureFlag!!.isInternal

    open val experimental: Boolean get() = featureFlag!!.isExperimental

    /**
     * A disabled flag is visible only to users with ADMIN_READ_APP; an enabled one is visible to
     * anyone.
     */
    override fun isAccessible(): Boolean =
        enabled || security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)

    @Suppress("unused")
    override fun canUpdate() =  security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

    override fun updateFrom(that: Entity) {
        // For a global flag an incoming enabled value is written straight to the flag, and
        // incoming userGroups are not applied.
        if (that.provides(FeatureFlag::enabled) && that is FeatureFlag && this.global) {
            featureFlag!!.isEnabled = that.enabled
        } else {
            // a non-global flag is switched on by enabling it for all users, and off by enabling it for none
            if (that.provides(FeatureFlag::enabled)) {
                featureFlag?.enableForGroups(if ((that as FeatureFlag).enabled) listOf(xdAllUsersGroup) else emptyList())
            }
            // This runs after any enabled switch above. Example: a non-global flag updated with
            // enabled = false is first set to no groups, and then any userGroups in that are
            // applied.
            applyCollection(that, FeatureFlag::userGroups) { it }
        }
    }
}
