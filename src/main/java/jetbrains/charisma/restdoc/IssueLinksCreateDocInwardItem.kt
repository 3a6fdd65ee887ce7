/*
 * Returns the list item for inward links, whose example is the link type ID with the t marker
 * appended.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueLinksCreateDocInwardItem : (GapDocStringBuilder) -> String {
    override fun invoke(li: GapDocStringBuilder): String {
        return "For an inward link, append the <code>t</code> marker. Example: <code>80-1t</code>."
    }
}
