package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistent.issueFolders.WatchFolderSharingSettings

/**
 * Read-only accessor; unlike the deprecated visibleFor, it has no setter here.
 */
object ReadSharingSettingsProperty : (WatchFolder) -> WatchFolderSharingSettings? {
    override fun invoke(target: WatchFolder): WatchFolderSharingSettings? {
        return target.readSharingSettings;
    }
}
