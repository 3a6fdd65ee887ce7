/*
 * Returns fixed two-paragraph HTML documentation for the deprecated updateable-by attribute. It
 * points readers to updateSharingSettings and states that null means only the owner can update.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderUpdateableByDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "<p>Deprecated. Use the <code>updateSharingSettings</code> attribute instead.</p>" +
               "<p>Group of users that can update this watch folder. If only the folder's owner can update it, this property is null.</p>"
    }
}
