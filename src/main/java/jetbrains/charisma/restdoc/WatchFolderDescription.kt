/*
 * Returns fixed HTML description text that presents WatchFolder as the common abstract ancestor of
 * saved searches and tags.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderDescription : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "<code>WatchFolder</code> is a common abstract ancestor for saved searches and tags."
    }
}
