/*
 * Returns the resource-level summary for the global settings endpoints and never reads the
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalSettingsDoc : Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String = "Provides operations with global application settings."
}
