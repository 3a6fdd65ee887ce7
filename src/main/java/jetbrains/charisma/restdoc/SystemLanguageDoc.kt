/*
 * Supplies the fixed opening paragraph text of the System Language section.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object SystemLanguageDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(p: GapDocStringBuilder): Any = "Represents the System Language settings."
}
