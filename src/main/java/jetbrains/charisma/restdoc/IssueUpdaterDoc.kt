/*
 * Returns a fixed text naming the user who last updated the issue, whatever builder is passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueUpdaterDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any = "The user who last updated the issue."
}
