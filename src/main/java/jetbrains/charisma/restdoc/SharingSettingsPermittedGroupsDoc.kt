/*
 * Returns fixed documentation text for the groups that may read or update a tag or saved search.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SharingSettingsPermittedGroupsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The list of groups that can read or update the tag or the saved search."
    }
}
