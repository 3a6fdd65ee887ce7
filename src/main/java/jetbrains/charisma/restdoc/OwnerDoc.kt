/*
 * Returns fixed documentation text describing a watch folder's owner as the user who created it.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object OwnerDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The user who created the watch folder."
    }
}
