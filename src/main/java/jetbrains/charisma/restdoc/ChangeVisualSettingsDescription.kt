/*
 * Supplies a fixed description for changing Visual settings; the builder argument is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ChangeVisualSettingsDescription : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder): Any =
        "Change the Visual settings of your YouTrack service."
}
