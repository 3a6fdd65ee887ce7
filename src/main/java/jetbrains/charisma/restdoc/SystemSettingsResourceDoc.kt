/*
 * Supplies the fixed description of the System settings resource, returning the same sentence for
 * any GapDocStringBuilder passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SystemSettingsResourceDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "This resource lets you work with the System settings of your YouTrack service."
    }
}
