/*
 * Implements SecurityCache without storing anything, so every call goes straight to the security
 * service, the global permission check or the user's groups. It passes itself as the cache to
 * securityService.isAccessible, so nested checks stay uncached as well.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty

import org.springframework.stereotype.Service

@Service
/**
 * No cache service
 */

class BasicSecurityCache : SecurityCache {
    /**
     * The project is passed as null, so the service derives it from the entity.
     */
    override fun isAccessible(xdEntity: XdEntity, operation: Operation, user: XdUser): Boolean {
        return securityService.isAccessible(xdEntity, null, operation, user, this)
    }

    override fun hasPermissionInProject(permission: Permission, project: XdProject, user: XdUser): Boolean {
        return security.hasPermission(user.entity, permission, project.entity)
    }

    override fun hasPermission(entityType: String, operation: Operation, project: XdProject, user: XdUser): Boolean {
        return user.hasPermission(entityType, operation, project)
    }

    /**
     * True when the two group queries share at least one group.
     */
    override fun isUserInGroups(groups: XdQuery<XdUserGroup>, user: XdUser): Boolean {
        return groups.intersect(user.groups).isNotEmpty
    }

    /**
     * The user's groups are copied into a hash set once, so each group in the argument is checked
     * in constant time. The loop returns on the first match, and an empty argument gives false.
     */
    override fun isUserInGroups(groups: Iterable<Entity>, user: XdUser): Boolean {
        val userGroups = HashSet<Entity>()

        //as List#contains is asymptotically slower
        for (ug in user.groups.entityIterable) {
            userGroups.add(ug)
        }

        for (g in groups) {
            if (userGroups.contains(g)) {
                return true
            }
        }

        return false
    }
}
