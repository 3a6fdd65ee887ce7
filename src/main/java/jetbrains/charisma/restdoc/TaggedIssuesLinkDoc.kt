/*
 * Supplies a fixed HTML link to the page for issues that carry a given tag, and
 * RelatedResourcesListDoc lists it.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TaggedIssuesLinkDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "<a href=\"resource-api-tags-tagID-issues.xml\">Tagged Issues</a>"
    }
}
