/*
 * Returns the list item for outward links, whose example is the link type ID with the s marker
 * appended.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueLinksCreateDocOutwardItem : (GapDocStringBuilder) -> String {
    override fun invoke(li: GapDocStringBuilder): String {
        return "For an outward link, append the <code>s</code> marker. Example: <code>80-1s</code>."
    }
}
