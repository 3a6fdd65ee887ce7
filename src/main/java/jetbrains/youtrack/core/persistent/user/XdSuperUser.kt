/*
 * Defines a user entity that passes every access, permission and group check, plus an initializer
 * that stamps the registration time and passes the user to the registration handlers. The
 * companion wraps stored entities as this type, and XdSystemUser extends it and reuses the
 * initializer.
 */
package jetbrains.youtrack.core.persistent.user

import jetbrains.charisma.persistence.user.SuperUserImpl
import jetbrains.charisma.persistent.userRegistrationHandlers
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.query.XdQuery

open class XdSuperUser(entity: Entity) : XdUser(entity) {

    companion object : XdLegacyEntityType<SuperUserImpl, XdSuperUser>(), XdNaturalWrapper {
        /**
         * The registration time is set before register is called, so it is already in place when
         * the handlers receive the user.
         */
        fun doInit(superUser: XdSuperUser) {
            superUser.registered = System.currentTimeMillis()
            userRegistrationHandlers.register(superUser)
        }

        /**
         * Builds the wrapper directly from the entity, with no lookup or type check.
         */
        override fun naturalWrap(entity: Entity): XdSuperUser = XdSuperUser(entity)
    }

    // The super user passes every access and permission check.
    override fun isAccessible(operation: Operation, user: XdUser) = true
    override fun hasPermissionInProject(permission: Permission, vararg project: XdProject) = true
    override fun hasPermission(permission: Permission): Boolean = true
    override fun hasPermission(persistentClassName: String, operation: Operation): Boolean = true
    override fun isInGroup(group: XdUserGroup): Boolean = true
    /**
     * Returns every group in the store, not only the groups the user was added to.
     */
    override val userGroupsExcludingAllUserGroups: XdQuery<XdUserGroup> get() = XdUserGroup.all()

    /**
     * Instance shortcut that calls the companion's doInit with this user.
     */
    fun doInit() = doInit(this)

    /**
     * Sets the names that depend on the locale; the built-in users override it.
     */
    open fun localize() {}
}
