/*
 * Returns the fixed description text for the LocaleSettings ID property, and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleSettingsIdDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The ID of the LocaleSettings."
    }
}
