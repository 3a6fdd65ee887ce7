/*
 * Returns fixed two-paragraph HTML documentation for the deprecated visible-for attribute. It
 * points readers to readSharingSettings and states that null means the folder is visible only to
 * its owner.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderVisibleForDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "<p>Deprecated. Use the <code>readSharingSettings</code> attribute instead.</p>" +
               "<p>Group of users that can see this watch folder. If the folder is visible " +
               "only to its owner, this property is null.</p>"
    }
}
