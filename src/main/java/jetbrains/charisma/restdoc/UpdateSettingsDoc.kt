/*
 * Returns the one-line summary for the settings update method and ignores its builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateSettingsDoc : Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String = "Update settings."
}
