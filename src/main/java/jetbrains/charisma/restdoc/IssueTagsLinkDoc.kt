/*
 * Supplies a fixed HTML link to the issue tags resource page, which RelatedResourcesListDoc adds
 * as a list item.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTagsLinkDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "<a href=\"resource-api-issues-issueID-tags.xml\">Issue Tags</a>"
    }
}
