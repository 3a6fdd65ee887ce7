/*
 * Memoizes security answers for one user in three lazily created maps, keyed by project and
 * permission, by group, and by entity and operation. Permission and group checks fill their maps
 * through getOrPut, so each key is computed at most once per instance. Entity checks consult their
 * map first and otherwise delegate to securityService, passing along the shared SecurityCache.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.security.SecurityCache
import jetbrains.youtrack.persistent.security.securityService

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains

class PerRequestUserSecurityCache(private val user: XdUser, private val securityCache: SecurityCache) {
    private val permissionCache by lazy { HashMap<Pair<XdProject, Permission>, Boolean>() }
    private val groupCache by lazy { HashMap<XdUserGroup, Boolean>() }
    private val entityCache by lazy { HashMap<Pair<XdEntity, Operation>, Boolean>() }

    fun hasPermissionInProject(permission: Permission, project: XdProject): Boolean {
        // The key is the pair project to permission. A false result is cached as well, because
        // getOrPut stores any non-null Boolean.
        return permissionCache.getOrPut(project to permission) {
            security.hasPermission(user.entity, permission, project.entity)
        }
    }

    fun isUserInGroups(groups: XdQuery<XdUserGroup>): Boolean {
        // any stops at the first group the user belongs to, so later groups are neither checked
        // nor cached, and an empty query gives false.
        return groups.asSequence().any { group ->
            groupCache.getOrPut(group) { user.groups.contains(group) }
        }
    }

    fun isAccessible(xdEntity: XdEntity, operation: Operation): Boolean {
        val cached = entityCache[xdEntity to operation]
        if (cached == null) {
            // On a miss the answer is computed by securityService, which receives this user and
            // the owning SecurityCache.
            return securityService.isAccessible(xdEntity, null, operation, user, securityCache)
        }
        return cached
    }
}
