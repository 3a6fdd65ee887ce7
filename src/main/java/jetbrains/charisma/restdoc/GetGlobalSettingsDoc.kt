/*
 * Returns the one-sentence summary for the global settings GET endpoint and ignores its builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetGlobalSettingsDoc : Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String = "Get the global settings."
}
