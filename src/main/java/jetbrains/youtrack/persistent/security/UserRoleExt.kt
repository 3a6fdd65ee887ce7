/*
 * Grants a role in a project to a user or a group, exposed to plugins through two companion
 * extensions that both call one private helper. The helper checks the holder's existing
 * assignments of that role and creates a project-scoped assignment only when neither a global one
 * nor one for the same project exists.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdAssignedRole
import jetbrains.youtrack.core.persistent.user.XdAuthorityHolder
import jetbrains.youtrack.core.persistent.user.XdGlobalScope
import jetbrains.youtrack.core.persistent.user.XdProjectScope
import jetbrains.youtrack.core.persistent.user.XdRole
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.any
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdAssignedRole.Companion.grantRoleToUser(role: XdRole, project: XdProject, user: XdUser) {
    grantRole(user, role, project)
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdAssignedRole.Companion.grantRoleToGroup(role: XdRole, project: XdProject, group: XdUserGroup) {
    grantRole(group, role, project)
}

private fun grantRole(holder: XdAuthorityHolder, role: XdRole, project: XdProject) {
    val grantedRoles = holder.grantedRoles
    // Narrows the holder's assignments to this role once, and both scope checks below reuse that
    // query.
    val existing = grantedRoles.query(XdAssignedRole::role eq role)
    val globalScope = XdGlobalScope.get()

    // skip when a matching assignment of this role is already present
    if (existing.any(XdAssignedRole::scope eq globalScope)) {
        return
    }
    // A project-scoped assignment blocks the grant only if its scope's project equals the given
    // one, so holding the role in another project still leads to a new assignment.
    if (existing.any(XdAssignedRole::scope matches (XdProjectScope::project eq project))) {
        return
    }

    XdAssignedRole.new {
        this.role = role
        this.scope = XdProjectScope.getOrCreate(project)
        this.holder = holder
    }
}
