/*
 * Returns fixed documentation text for the database ID of a WatchFolderSharingSettings entity.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SharingSettingsIdDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The database ID of the WatchFolderSharingSettings."
    }
}
