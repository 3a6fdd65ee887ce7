/*
 * Supplies a fixed HTML link to the page listing a user's tags, which RelatedResourcesListDoc adds
 * last.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserTagsLinkDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "<a href=\"resource-api-users-userID-tags.xml\">Tags of a User</a>"
    }
}
