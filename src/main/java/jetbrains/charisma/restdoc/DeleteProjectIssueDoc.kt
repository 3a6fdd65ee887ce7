/*
 * Returns a fixed one-sentence summary for the delete-issue method and ignores the builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DeleteProjectIssueDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(docBuilder: GapDocStringBuilder) = "Delete a specific issue in the project."
}
