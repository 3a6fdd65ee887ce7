/*
 * Configures a delete-method reference with an id path segment built from the supplied
 * description, a fixed summary, and a URI-only sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class DeleteIssueMethod (private val issueIdDescription: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(delete: GapMethodDocRef) {
        delete.pathSegment("id", DeleteIssueIdDescription(issueIdDescription))
        delete.doc(DeleteProjectIssueDoc)
        delete.sample(DeleteProjectIssueSample)
    }
}
