/*
 * Returns a fixed description of the language abbreviation; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleLanguageDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Language abbreviation."
}
