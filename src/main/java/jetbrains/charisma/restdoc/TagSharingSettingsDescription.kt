/*
 * Returns fixed description text for tag sharing settings, meaning the users and groups with
 * access to a tag.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TagSharingSettingsDescription : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Stores users and groups that have access to a tag."
    }
}
