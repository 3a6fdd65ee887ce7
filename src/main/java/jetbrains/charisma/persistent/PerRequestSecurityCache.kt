/*
 * Implements SecurityCache by sending every check to a per-user PerRequestUserSecurityCache, so
 * repeated checks for the same user reuse memoized answers. The per-user caches live in a map
 * created through gapContextLazy and are built on first use by forUser. hasPermission first turns
 * an entity type and operation into a Permission, then follows the same path as
 * hasPermissionInProject.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.PermissionAux
import jetbrains.youtrack.persistent.security.SecurityCache

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

import org.springframework.stereotype.Service

@Service
class PerRequestSecurityCache : SecurityCache {
    private val usersCache by gapContextLazy { HashMap<XdUser, PerRequestUserSecurityCache>() }

    /**
     * getOrPut builds the user's cache on the first check and reuses it afterwards; passing this
     * lets that cache hand the owning SecurityCache on to securityService.
     */
    internal fun forUser(user: XdUser) = usersCache.getOrPut(user) { PerRequestUserSecurityCache(user, this) }

    override fun hasPermissionInProject(permission: Permission, project: XdProject, user: XdUser): Boolean = forUser(user).hasPermissionInProject(permission, project)
    override fun hasPermission(entityType: String, operation: Operation, project: XdProject, user: XdUser): Boolean {
        // The bean is looked up by name on each call, and findPermission maps the entity type and
        // operation to the Permission key that the user cache memoizes.
        val permissionAux = ServiceLocator.getBean("permissionAux") as PermissionAux
        val permission = permissionAux.findPermission(entityType, operation)
        return forUser(user).hasPermissionInProject(permission, project)
    }

    override fun isUserInGroups(groups: XdQuery<XdUserGroup>, user: XdUser): Boolean = forUser(user).isUserInGroups(groups)

    override fun isAccessible(xdEntity: XdEntity, operation: Operation, user: XdUser): Boolean {
        return forUser(user).isAccessible(xdEntity, operation)
    }
}
