/*
 * Reads a watch folder's id and returns it as a nullable string.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolder

object WatchFolderIdProperty : (WatchFolder) -> String? {
    override fun invoke(target: WatchFolder): String? {
        return target.id
    }
}
