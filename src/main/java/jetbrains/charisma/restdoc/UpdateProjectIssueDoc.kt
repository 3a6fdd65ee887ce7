/*
 * Returns a fixed summary for the update-issue method and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateProjectIssueDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(docBuilder: GapDocStringBuilder) = "Update a specific issue in the project."
}
