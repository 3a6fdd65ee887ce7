/*
 * Supplies a fixed HTML link to the top-level tags resource page, which RelatedResourcesListDoc
 * lists first.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TagsLinkDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "<a href=\"resource-api-tags.xml\">Tags</a>"
    }
}
