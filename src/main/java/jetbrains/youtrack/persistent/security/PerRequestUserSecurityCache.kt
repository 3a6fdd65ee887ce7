/*
 * Memoizes one user's security answers for the life of one instance. Project permission checks and
 * entity access checks are each kept in a map keyed by the pair of arguments, so a repeated
 * question reaches the underlying security service only once, whether the answer was true or
 * false. Group checks use the user's groups, loaded once as a set. All three stores are created
 * lazily on first use and never cleared, so later changes to permissions or groups are not seen.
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

/**
 * Caches security queries for the given user during single request
 */
class PerRequestUserSecurityCache(private val user: XdUser, private val securityCache: SecurityCache) {
    private val permissionCache: HashMap<Pair<XdProject, Permission>, Boolean> by lazy { hashMapOf<Pair<XdProject, Permission>, Boolean>() }
    private val userGroups: Set<Entity> by lazy { user.groups.entityIterable.toSet() }
    private val entityCache: HashMap<Pair<XdEntity, Operation>, Boolean> by lazy { hashMapOf<Pair<XdEntity, Operation>, Boolean>() }


    fun hasPermissionInProject(permission: Permission, project: XdProject): Boolean {
        return permissionCache.getOrPut(project to permission) {
            security.hasPermission(user.entity, permission, project.entity)
        }
    }

    /**
     * True as soon as any given group is in the user's set; an empty query gives false.
     */
    fun isUserInGroups(groups: XdQuery<XdUserGroup>) = groups.entityIterable.any { userGroups.contains(it) }
    fun isUserInGroups(groups: Iterable<Entity>) = groups.any { userGroups.contains(it) }
    fun isAccessible(xdEntity: XdEntity, operation: Operation): Boolean =
            entityCache.getOrPut(xdEntity to operation) {
                securityService.isAccessible(xdEntity, null, operation, user, securityCache)
            }
}
