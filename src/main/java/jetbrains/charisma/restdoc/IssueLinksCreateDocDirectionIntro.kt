/*
 * Supplies the paragraph that introduces the direction markers. The builder argument is ignored
 * and the text is fixed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueLinksCreateDocDirectionIntro : (GapDocStringBuilder) -> String {
    override fun invoke(p: GapDocStringBuilder): String {
        return "If the chosen link type is directed, append a direction marker to the ID of the link type:"
    }
}
