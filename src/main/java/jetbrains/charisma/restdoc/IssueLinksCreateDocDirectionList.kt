/*
 * Fills the direction list with two items, outward first and then inward, each a fixed string
 * supplier passed to li.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

object IssueLinksCreateDocDirectionList : (GapDocStringBuilder) -> Unit {
    override fun invoke(list: GapDocStringBuilder) {
        list.li(IssueLinksCreateDocOutwardItem)
        list.li(IssueLinksCreateDocInwardItem)
    }
}
