/*
 * Reads the owning User of a watch folder; the declared result type allows null.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistence.user.User

object WatchFolderOwnerProperty : (WatchFolder) -> User? {
    override fun invoke(target: WatchFolder): User? {
        return target.owner
    }
}
