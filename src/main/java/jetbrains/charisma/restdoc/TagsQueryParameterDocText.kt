/*
 * Description of the tag search query parameter: it filters tags by name and points readers to the
 * query syntax page.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val TagsQueryParameterDocText: GapDocStringBuilder.() -> Any = {
    "Tag search query. Use the name of the tag to filter the list of tags. To learn more " +
        "about search queries, see <a href=\"api-query-syntax.xml\">Query Syntax</a>."
}
