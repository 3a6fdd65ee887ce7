/*
 * Bridges typed entity wrappers to the legacy role-creation routine by unwrapping each argument
 * into its underlying store entity.
 */
@file:JvmName("XdUserRoleKt")

package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistence.security.UserRoleImpl
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdRole

fun createRoleWithCheck(
        role: XdRole,
        forProjects: Iterable<XdProject>,
        roles: Iterable<XdUserRole>,
        forPrincipal: XdUserGroup
) {
    // Projects and roles are mapped eagerly into lists of entities before the call, and the final
    // flag is always passed as false.
    UserRoleImpl.createRoleWithCheck(
            role.entity,
            forProjects.map { it.entity },
            roles.map { it.entity },
            forPrincipal.entity,
            false
    )
}
