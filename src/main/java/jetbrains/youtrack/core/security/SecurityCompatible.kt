/*
 * Checks whether a user may access an object that carries group and user filters. When both
 * filters are empty, everyone passes. Otherwise the user passes if listed directly or if the
 * security cache finds them in a permitted group.
 */
package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.security.SecurityCache
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.lastOrNull

interface SecurityCompatible {
    val permittedOwner: XdUser?
    val permittedGroup: XdQuery<XdUserGroup>
    val permittedUser: XdQuery<XdUser>

    fun isPermitted(user: XdUser, securityCache: SecurityCache): Boolean {
        // empty group and user filters permit everyone
        return if (permittedGroup.isEmpty()) {
            permittedUser.isEmpty() || permittedUser.contains(user)
        } else {
            securityCache.isUserInGroups(permittedGroup, user) || permittedUser.contains(user)
        }
    }

    /**
     * Tests emptiness by asking the query for its last element rather than counting it.
     */
    fun XdQuery<*>.isEmpty(): Boolean {
        return lastOrNull() == null
    }
}
