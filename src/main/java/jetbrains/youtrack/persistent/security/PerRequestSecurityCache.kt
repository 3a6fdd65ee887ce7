/*
 * Answers security checks by handing each one to a separate cache object for each user, and
 * creates that object the first time a user is seen. The map from users to these objects is
 * created through gapContextLazy. Every SecurityCache method first picks the user's object with
 * forUser and then asks it. Checks by entity type are first turned into a permission with
 * PermissionAux, so they follow the same project permission path.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.gapContextLazy
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.PermissionAux

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

import org.springframework.stereotype.Service

@Service
class PerRequestSecurityCache : SecurityCache {

    private val usersCache by gapContextLazy { hashMapOf<XdUser, PerRequestUserSecurityCache>() }

    /**
     * getOrPut returns the existing object for a user already in the map.
     */
    internal fun forUser(user: XdUser): PerRequestUserSecurityCache = usersCache.getOrPut(user) {
        PerRequestUserSecurityCache(user, this)
    }

    override fun hasPermissionInProject(permission: Permission, project: XdProject, user: XdUser) =
        forUser(user).hasPermissionInProject(permission, project)

    override fun hasPermission(entityType: String, operation: Operation, project: XdProject, user: XdUser): Boolean {
        // The bean is looked up on every call rather than kept in a field.
        val permissionAux = ServiceLocator.getBean("permissionAux") as PermissionAux
        val permission = permissionAux.findPermission(entityType, operation)
        return forUser(user).hasPermissionInProject(permission, project)
    }

    override fun isUserInGroups(groups: XdQuery<XdUserGroup>, user: XdUser) =
        forUser(user).isUserInGroups(groups)

    override fun isUserInGroups(groups: Iterable<Entity>, user: XdUser) =
        forUser(user).isUserInGroups(groups)

    override fun isAccessible(xdEntity: XdEntity, operation: Operation, user: XdUser) =
        forUser(user).isAccessible(xdEntity, operation)
}
