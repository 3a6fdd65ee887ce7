/*
 * Returns the fixed description text for the current locale property, and does not read the
 * builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleDescriptionDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Current locale of YouTrack."
    }
}
