/*
 * Returns a fixed text saying the issue's visibility settings decide who may see it. The builder
 * passed in does not affect the result.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueVisibilityDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any = "Visibility settings of the issue. They describe who is allowed to see the issue."
}
