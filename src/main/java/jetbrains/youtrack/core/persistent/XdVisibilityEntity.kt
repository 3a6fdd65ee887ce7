/*
 * Restricts an entity's visibility to permitted user groups and users, held as mutable queries
 * narrowing SecurityCompatible's declared types.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.SecurityCompatible
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.isNotEmpty

interface XdVisibilityEntity : SecurityCompatible {
    override val permittedGroup: XdMutableQuery<XdUserGroup>
    override val permittedUser: XdMutableQuery<XdUser>

    /**
     * True when either query holds at least one entry.
     */
    val isSecured: Boolean
        get() = permittedGroup.isNotEmpty || permittedUser.isNotEmpty

    /**
     * Clears both queries, so isSecured reads false afterwards.
     */
    fun removeVisibilitySettings() {
        permittedUser.clear()
        permittedGroup.clear()
    }
}
