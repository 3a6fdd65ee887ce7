package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.WatchFolderSharingSettings

/**
 * Mirrors PermittedGroupsProperty; elements are untyped, so nothing here checks that they are
 * users.
 */
object PermittedUsersProperty : (WatchFolderSharingSettings) -> Collection<*>? {
    override fun invoke(target: WatchFolderSharingSettings): Collection<*>? {
        return target.permittedUsers
    }


    /**
     * Replaces the whole collection in one assignment; a null value passes through unchanged.
     */
    fun set(target: WatchFolderSharingSettings, value: Collection<*>?) {
        target.permittedUsers = value
    }
}
