/*
 * Permission helpers shared by resources in this package.
 */
package jetbrains.charisma.persistent.security

import javax.ws.rs.ForbiddenException

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security

/**
 * True as soon as any project grants the permission; an empty iterable yields false.
 */
fun XdUser.hasPermissionInAtLeasOneProject(permission: Permission, projects: Iterable<XdProject>): Boolean {
    return projects.any { security.hasPermission(this, permission, it) }
}

/**
 * Turns a failed check into an HTTP 403.
 */
fun assertAccess(value: Boolean) {
    if (!value) {
        throw ForbiddenException()
    }
}
