/*
 * Returns a fixed text saying the description is shown after wiki, Markdown and HTML markup is
 * processed. The builder passed in does not affect the result.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueWikifiedDescriptionDoc : Function1<GapDocStringBuilder, Any> {
    override operator fun invoke(doc: GapDocStringBuilder): Any = "The issue description as shown in the UI after processing wiki/Markdown markup (including HTML markup)."
}
