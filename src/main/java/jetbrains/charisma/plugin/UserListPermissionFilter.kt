/*
 * Narrows a user list according to the logged-in user's permissions.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security

import org.springframework.stereotype.Component

@Component
class UserListPermissionFilter {

    fun filterUsers(users: Iterable<XdUser>): Iterable<XdUser> {
        val currentUser = loggedInUser
        // Either READ_USER_BASIC or READ_USER lets the whole list through unchanged.
        return if (security.hasPermission(currentUser, Permission.READ_USER_BASIC) || security.hasPermission(currentUser, Permission.READ_USER)) {
            users
        } else {
            // Otherwise the result holds at most the current user, and only if that user is in the
            // input; intersect returns a set.
            users.intersect(listOf(currentUser))
        }
    }
}
