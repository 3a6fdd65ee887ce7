/*
 * Supplies fixed text describing the System settings entity, returned unchanged for any
 * GapDocStringBuilder passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SystemSettingsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "System settings that affect core functionality of YouTrack."
    }
}
