/*
 * Returns the fixed paragraph for undirected link types, whose example is the bare link type ID
 * with no marker.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueLinksCreateDocNoDirection : (GapDocStringBuilder) -> String {
    override fun invoke(p: GapDocStringBuilder): String {
        return "If the chosen link type is not directed, use the link type ID without markers. Example: <code>80-1</code>."
    }
}
