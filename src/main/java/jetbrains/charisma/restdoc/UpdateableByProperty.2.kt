package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistent.security.UserGroup

/**
 * Same pattern as VisibleForProperty; UpdateableByDoc says null means only the owner can update.
 */
object UpdateableByProperty : (WatchFolder) -> UserGroup? {
    override fun invoke(target: WatchFolder): UserGroup? {
        return target.updateableBy
    }


    /**
     * Writes straight through; null is accepted and stored as given.
     */
    fun set(target: WatchFolder, value: UserGroup?) {
        target.updateableBy = value
    }
}
