/*
 * Declares the security service over raw Entity arguments and adds default Xd overloads. These
 * unwrap their arguments with .entity and wrap results with toXd, so an implementation only has to
 * provide the Entity forms. isAccessible does not use those forms at all; it forwards to
 * securityService.
 */
package jetbrains.youtrack.core.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.security.securityService
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.contains
import kotlinx.dnq.toXd

/**
 * Roles, permissions and the built-in users. The Xd forms wrap the entity forms.
 */
interface Security {
    fun createRoot(login: String, password: String, fullname: String)

    fun initPermissionScheme(dps: DefaultPermissionScheme)

    fun restoreRoot(login: String, password: String)

    val guest: Entity

    val root: Entity

    /**
     * Projects where the user has the permission, sorted.
     */
    fun getProjects(user: Entity, permission: Permission, includeArchived: Boolean): List<Entity>

    /**
     * This is the only query that accepts a null user.
     */
    fun getProjectsUnordered(user: Entity?, permission: Permission, includeArchived: Boolean): Collection<Entity>

    fun getProjectsWithRoles(group: Entity): Set<Entity>

    fun hasRole(user: Entity, roleName: String): Boolean

    fun hasRole(user: Entity, project: Entity, roleName: String): Boolean

    /**
     * The permission in at least one project.
     */
    fun hasPermission(user: Entity, permission: Permission): Boolean

    fun hasPermission(user: Entity, permission: Permission, project: Entity): Boolean

    fun hasPermissionInGlobalProject(user: Entity, permission: Permission): Boolean

    /**
     * PermissionCache does not call this one. It fills its per-user map from
     * getPermissionToProjectInMemory with includeArchived set to false.
     */
    fun getPermissionToProject(user: Entity): Map<Permission, List<Entity>>

    fun getPermissionToProjectInMemory(user: Entity, includeArchived: Boolean): Map<Permission, List<Entity>>

    fun addUserToUserGroup(user: Entity, userGroup: Entity)

    fun removeUserFromUserGroup(user: Entity, userGroup: Entity)

    fun getImplementationName(localize: Boolean): String

    /**
     * The Xd overloads are chosen by parameter type, and each forwards .entity to the abstract
     * Entity method of the same name.
     */
    fun hasPermission(user: XdUser, permission: Permission): Boolean = hasPermission(user.entity, permission)

    fun hasPermission(user: XdUser, permission: Permission, project: XdProject): Boolean =
            hasPermission(user.entity, permission, project.entity)

    /**
     * Maps into a List, so the sorted order of the Entity form is kept.
     */
    fun getProjects(user: XdUser, permission: Permission, includeArchived: Boolean): List<XdProject> =
            getProjects(user.entity, permission, includeArchived).map { it.toXd<XdProject>() }

    /**
     * Collects into a HashSet, which drops both order and duplicates. Unlike the Entity form, this
     * overload takes a non-null user.
     */
    fun getProjectsUnordered(user: XdUser, permission: Permission, includeArchived: Boolean): Set<XdProject> =
            getProjectsUnordered(user.entity, permission, includeArchived).mapTo(HashSet()) { it.toXd<XdProject>() }

    fun addUserToUserGroup(user: XdUser, userGroup: XdUserGroup) = addUserToUserGroup(user.entity, userGroup.entity)

    /**
     * There is no Xd form of hasRole or getProjectsWithRoles, so callers pass .entity themselves.
     */
    fun removeUserFromUserGroup(user: XdUser, userGroup: XdUserGroup) = removeUserFromUserGroup(user.entity, userGroup.entity)

    /**
     * Whether the user is a member of one of the groups.
     */
    fun hasAnyGroup(user: XdUser, groups: Iterable<Entity>): Boolean =
            groups.any { user.groups.contains(it.toXd<XdUserGroup>()) }

    /**
     * Defaults to READ for loggedInUser, which is the guest when no principal is set. This is the
     * same call as the top-level isAccessible in SecurityKt.
     */
    fun isAccessible(xdEntity: XdEntity, operation: Operation = Operation.READ, user: XdUser = loggedInUser): Boolean =
            securityService.isAccessible(xdEntity, operation, user)
}
