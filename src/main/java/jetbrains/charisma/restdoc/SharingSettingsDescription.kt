/*
 * Returns fixed description text for sharing settings, which hold the users and groups with access
 * to a tag or saved search.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SharingSettingsDescription : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Stores users and groups that have access to a tag or a saved search."
    }
}
