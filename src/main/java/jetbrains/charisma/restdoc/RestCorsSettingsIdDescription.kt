/*
 * Returns a fixed description for the id field of RestCorsSettings and ignores its builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object RestCorsSettingsIdDescription : Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String = "The ID of the RestCorsSettings."
}
