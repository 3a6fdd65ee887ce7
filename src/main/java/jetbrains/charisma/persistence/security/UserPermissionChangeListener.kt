/*
 * Declares two callbacks for permission changes: one with no arguments and one that receives the
 * affected users.
 */
package jetbrains.charisma.persistence.security

import jetbrains.youtrack.core.persistent.user.XdUser

import kotlin.sequences.Sequence

interface UserPermissionChangeListener {
    fun permissionsChanged()
    fun permissionsChanged(users: Sequence<XdUser>)
}
