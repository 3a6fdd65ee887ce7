/*
 * Returns a fixed summary for the read-issue method and ignores the passed builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetIssueDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(docBuilder: GapDocStringBuilder) = "Read a specific issue in the project."
}
