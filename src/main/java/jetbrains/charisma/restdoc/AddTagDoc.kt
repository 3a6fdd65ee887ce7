/*
 * Passes the add-tag endpoint's description to the builder as two paragraphs.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

object AddTagDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(builder: GapDocStringBuilder) = with(builder) {
        // The order of these calls sets the order of the texts: the summary comes first and the
        // required-field note second.
        p(AddTagDocTagIssue)
        p(AddTagDocRequiredFields)
    }
}
