/*
 * Supplies an HTML paragraph that marks the method deprecated and points readers to the tags
 * resource page.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderRestDocDeprecatedDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "<p>Deprecated. Use the <a href=\"resource-api-tags.xml\">Tags</a> resource instead.</p>"
}
