/*
 * Sharing settings specialised for watch folders. The stored entity is typed as XdWatchFolder, and
 * editing is gated by a single permission of the logged-in user.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistent.visibility.SharingSettings
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.toXd

@SecondarySerializer
open class WatchFolderSharingSettings(usersLinkName: String = "", groupsLinkName: String = "")
    : SharingSettings(usersLinkName, groupsLinkName) {

    /**
     * The stored entity as an XdWatchFolder.
     */
    override val xdEntity: XdWatchFolder
        get() = entity.toXd()

    /**
     * The logged-in user's SHARE_WATCH_FOLDER permission alone decides; the folder itself is not
     * consulted.
     */
    override fun canUpdate(): Boolean {
        return security.hasPermission(loggedInUser, Permission.SHARE_WATCH_FOLDER)
    }
}
