/*
 * Exposes the permittedUsers field of sharing settings in two forms: a property reference typed on
 * TagSharingSettings, and an object that reads and writes it on any WatchFolderSharingSettings.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.TagSharingSettings
import jetbrains.charisma.persistent.issueFolders.WatchFolderSharingSettings
import jetbrains.charisma.persistence.user.User
import kotlin.reflect.KProperty1

internal val permittedUsersProperty: KProperty1<TagSharingSettings, Any?> = TagSharingSettings::permittedUsers

object PermittedUsersProperty : (WatchFolderSharingSettings) -> Collection<*>? {
    override fun invoke(target: WatchFolderSharingSettings): Collection<*>? {
        return target.permittedUsers
    }


    fun set(target: WatchFolderSharingSettings, value: Collection<*>?) {
        // Element types are erased, so the cast checks only the collection type and does not
        // verify that the elements are User.
        @Suppress("UNCHECKED_CAST")
        target.permittedUsers = value as MutableCollection<User>
    }
}
