/*
 * Returns a fixed top-level description of the email settings entity, ignoring the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EmailSettingsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Represents email settings for this YouTrack installation."
}
