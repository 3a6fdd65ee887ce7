/*
 * Reads a watch folder's update sharing settings and returns the WatchFolderSharingSettings entity
 * as the folder holds it, or null.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistent.issueFolders.WatchFolderSharingSettings

object WatchFolderUpdateSharingSettingsProperty : (WatchFolder) -> WatchFolderSharingSettings? {
    override fun invoke(target: WatchFolder): WatchFolderSharingSettings? {
        return target.updateSharingSettings;
    }
}
