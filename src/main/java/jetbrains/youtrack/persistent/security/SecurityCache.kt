/*
 * Declares security checks that can be answered from a cache, each a yes-or-no answer for one user
 * against an entity, a project or a set of groups. Callers ask here instead of evaluating the
 * rules themselves.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

/**
 * The answers the entity security services ask for, kept as long as the implementation chooses.
 */
interface SecurityCache {
    fun isAccessible(xdEntity: XdEntity, operation: Operation, user: XdUser): Boolean

    fun hasPermissionInProject(permission: Permission, project: XdProject, user: XdUser): Boolean

    fun hasPermission(entityType: String, operation: Operation, project: XdProject, user: XdUser): Boolean

    /**
     * Takes the groups as a query; the next overload takes the same question for raw store
     * entities.
     */
    fun isUserInGroups(groups: XdQuery<XdUserGroup>, user: XdUser): Boolean

    fun isUserInGroups(groups: Iterable<Entity>, user: XdUser): Boolean
}
