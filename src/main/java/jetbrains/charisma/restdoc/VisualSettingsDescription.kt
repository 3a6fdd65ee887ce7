/*
 * Supplies a fixed one-line description of the Visual settings, ignoring the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VisualSettingsDescription : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
        "Visual settings of the YouTrack service."
}
