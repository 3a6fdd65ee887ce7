package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.security.SecurityCompatible
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.isNotEmpty

interface XdVisibilityEntity : SecurityCompatible {
    val permittedGroup: XdMutableQuery<XdUserGroup>
    val permittedUser: XdMutableQuery<XdUser>

    /**
     * Recomputed on each read: true when any group or user is listed, false when both are empty.
     */
    val isSecured: Boolean
        get() = permittedGroup.isNotEmpty || permittedUser.isNotEmpty

    /**
     * Clearing both sets makes isSecured false.
     */
    fun removeVisibilitySettings() {
        permittedUser.clear()
        permittedGroup.clear()
    }
}
