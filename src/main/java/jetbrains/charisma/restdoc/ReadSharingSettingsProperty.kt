/*
 * Gives access to a tag's read sharing settings in two forms: a property reference typed on Tag,
 * and a read-only function object that takes any WatchFolder and returns its settings or null.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistent.issueFolders.WatchFolderSharingSettings
import kotlin.reflect.KProperty1

internal val readSharingSettingsProperty: KProperty1<Tag, Any?> = Tag::readSharingSettings

object ReadSharingSettingsProperty : (WatchFolder) -> WatchFolderSharingSettings? {
    override fun invoke(target: WatchFolder): WatchFolderSharingSettings? {
        return target.readSharingSettings;
    }
}
