/*
 * Describes the issue-deletion method for the REST docs by attaching its permissions text, the id
 * path segment, a description and a sample request.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class DeleteIssueDoc(private val issueIdDescription: String) : (GapMethodDocRef) -> Unit {

    override operator fun invoke(docRef: GapMethodDocRef) {
        docRef.permissions(DeleteIssuePermissionsDoc)
        // The id text comes from the constructor, so callers choose how the issue id is worded.
        docRef.pathSegment("id", DeleteIssueIdDescription(issueIdDescription))
        docRef.doc(DeleteIssueDocText)
        docRef.sample(DeleteIssueSample)
    }

}
