/*
 * Returns fixed help text, with inline tags, for the mute-notifications query flag. The text
 * covers what the flag does, says that notifications from workflow rules still go out, and names
 * the permission needed in every affected project.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object MuteNotificationsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(docBuilder: GapDocStringBuilder) = "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request. " +
            "This doesn't mute notifications sent by any workflow rules. " +
            "Using this parameter requires <control>Apply Commands Silently</control> permission in all projects affected by the request. " +
            "Available since 2021.3."
}
