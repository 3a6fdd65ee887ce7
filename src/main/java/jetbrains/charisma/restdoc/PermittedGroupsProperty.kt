/*
 * Exposes the permittedGroups field of sharing settings in two forms: a property reference typed
 * on TagSharingSettings, and an object that reads and writes it on any WatchFolderSharingSettings.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.TagSharingSettings
import jetbrains.charisma.persistent.issueFolders.WatchFolderSharingSettings
import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KProperty1

internal val permittedGroupsProperty: KProperty1<TagSharingSettings, Any?> = TagSharingSettings::permittedGroups

object PermittedGroupsProperty : (WatchFolderSharingSettings) -> Collection<*>? {
    override fun invoke(target: WatchFolderSharingSettings): Collection<*>? {
        return target.permittedGroups
    }


    fun set(target: WatchFolderSharingSettings, value: Collection<*>?) {
        // Only the outer collection type is checked at run time, and element types are erased, so
        // the cast is unchecked and the elements are not verified as UserGroup.
        @Suppress("UNCHECKED_CAST")
        target.permittedGroups = value as MutableCollection<UserGroup>
    }
}
