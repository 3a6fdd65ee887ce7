/*
 * Supplies the silent parameter's description: what it mutes, what it leaves alone, and the
 * permission it needs.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueLinksCreateSilentParameterDoc : (GapDocStringBuilder) -> String {
    override fun invoke(gapDocStringBuilder: GapDocStringBuilder): String {
        // The control and code tags stay as raw markup in the returned string.
        return "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request. " +
                "This doesn't mute notifications sent by any workflow rules. " +
                "Using this parameter requires <control>Apply Commands Silently</control> permission in all projects affected by the request. " +
                "Available since 2021.3."
    }
}
