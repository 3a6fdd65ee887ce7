/*
 * Reads the id of a WatchFolderSharingSettings entity, returning it as a nullable string.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolderSharingSettings

object SharingSettingsIdProperty : (WatchFolderSharingSettings) -> String? {
    override fun invoke(target: WatchFolderSharingSettings): String? {
        return target.id
    }
}
