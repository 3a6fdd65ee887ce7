/*
 * Returns the fixed opening sentence of the link-creation description. The builder argument goes
 * unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueLinksCreateDocIntro : (GapDocStringBuilder) -> String {
    override fun invoke(p: GapDocStringBuilder): String {
        return "Link the current issue to another issue."
    }
}
