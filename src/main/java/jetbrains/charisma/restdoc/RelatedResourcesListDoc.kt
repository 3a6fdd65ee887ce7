/*
 * Adds five list items to the builder with one li call per link object, so these calls fix the
 * order of the links in the list.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object RelatedResourcesListDoc : Function1<GapDocStringBuilder, Unit> {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.li(TagsLinkDoc)
        doc.li(TaggedIssuesLinkDoc)
        doc.li(IssueTagsLinkDoc)
        doc.li(ArticleTagsLinkDoc)
        doc.li(UserTagsLinkDoc)
    }
}
