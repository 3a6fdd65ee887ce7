/*
 * Fills in the documentation of the comment DELETE method. When invoked with a method reference,
 * it sets the permission text, describes the id path segment with the constructor's description,
 * adds the prose and adds one sample request.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class DeleteCommentDoc(private val commentIdDescription: String) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(delete: GapMethodDocRef) {
        delete.permissions {
            """Requires Delete Comment permission for own comments and Delete Not Own Comment permission for not own comments."""
        }
        // The id description comes from the constructor, so the caller chooses how the comment id
        // is worded.
        delete.pathSegment("id", { commentIdDescription })

        delete.doc {
            """Delete an existing comment of the specific issue. This request deletes a comment from the database completely. 
You can also remove a comment from an issue temporarily by updating the comment. 
For details, check the <a href="https://www.jetbrains.com/help/youtrack/devportal/operations-api-issues-issueID-comments.html#update-IssueComment-method-sample-2">request sample</a>."""
        }

        // This sample gives only a URI, with no request or response body.
        delete.sample {
            uri { "https://example.youtrack.cloud/api/issues/2-7/comments/4-5" }
        }
    }
}
