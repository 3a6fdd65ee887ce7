/*
 * Both public methods wrap the raw entity as its XD type and share one grant path: find or create
 * the role by name, pick the scopes, then add one assigned role for each scope the holder lacks.
 * Calling again with the same role and scopes adds no second assignment for a pair the holder
 * already has.
 */
package jetbrains.charisma.persistence.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdAssignedRole
import jetbrains.youtrack.core.persistent.user.XdAuthorityHolder
import jetbrains.youtrack.core.persistent.user.XdGlobalScope
import jetbrains.youtrack.core.persistent.user.XdProjectScope
import jetbrains.youtrack.core.persistent.user.XdRole
import jetbrains.youtrack.core.persistent.user.XdScope
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.query.and
import kotlinx.dnq.query.any
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

/**
 * Grants a user or group the role of the given name: in each of the given projects, or globally when none are
 * given. A missing role is made with the given permissions; an existing one is used as it is.
 */
@Component("internalPermissionsManager")
class InternalPermissionManager {

    fun grantPermissionsToUser(roleName: String, user: Entity, permissions: List<Permission>?, projects: List<Entity>) =
        grant(roleName, user.toXd(), permissions, projects)

    fun grantPermissionsToGroup(roleName: String, group: Entity, permissions: List<Permission>?, projects: List<Entity>) =
        grant(roleName, group.toXd(), permissions, projects)

    private fun grant(roleName: String, holder: XdAuthorityHolder, permissions: List<Permission>?, projects: List<Entity>) {
        // The permissions are applied only when the role is created. A role found by name keeps
        // the permissions it has, and null permissions create a role with none.
        val role = XdRole.query(XdRole::name eq roleName).firstOrNull() ?: XdRole.new { name = roleName }.also { role ->
            permissions?.forEach { role.addPermission(it) }
        }
        // An empty project list means the global scope; two projects give two project scopes.
        val scopes: List<XdScope> = if (projects.isEmpty()) listOf(XdGlobalScope.get())
                                     else projects.map { XdProjectScope.getOrCreate(it.toXd<XdProject>()) }
        for (scope in scopes) {
            // Skips a scope where this holder already has this role, so an assignment is never
            // duplicated.
            if (holder.grantedRoles.query((XdAssignedRole::role eq role) and (XdAssignedRole::scope eq scope)).any()) continue
            XdAssignedRole.new {
                this.role = role
                this.scope = scope
                this.holder = holder
            }
        }
    }
}
