/*
 * Returns fixed description text for a locale and does not use the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleDoc : ((GapDocStringBuilder) -> Any) {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Represents a language locale that is used in UI."
    }
}
