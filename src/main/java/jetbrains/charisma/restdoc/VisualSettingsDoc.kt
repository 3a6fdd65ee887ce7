/*
 * Supplies the fixed opening paragraph text of the Visual settings section, and ignores the
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VisualSettingsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(p: GapDocStringBuilder): Any = "Represents the Visual settings of the YouTrack service."
}
