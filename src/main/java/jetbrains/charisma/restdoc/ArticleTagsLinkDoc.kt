/*
 * Supplies a fixed HTML link to the article tags resource page, which RelatedResourcesListDoc adds
 * as a list item.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ArticleTagsLinkDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "<a href=\"resource-api-articles-articleID-tags.xml\">Article Tags</a>"
    }
}
