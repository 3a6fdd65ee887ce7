/*
 * Supplies a fixed one-sentence summary of this resource; the builder passed in is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VisualSettingsSummary : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
        "This resource lets you work with the Visual settings of your YouTrack service."
}
