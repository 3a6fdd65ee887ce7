/*
 * Fills in the documentation of the comment update method. When invoked with a method reference,
 * it sets the shared permission text, describes the id path segment and a boolean query parameter,
 * adds the prose and registers two samples. The first sample writes its request and response JSON
 * inline. The second sample reads both bodies through the container's readFile.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Worded as the delete method's permissions (DeleteCommentDoc), for the update permissions of comments.
 */
private val updatePermissions: GapDocStringBuilder.() -> Any = {
    "Requires Update Comment permission for own comments and Update Not Own Comment permission for not own comments."
}

/**
 * The container is used only by the second sample to load its JSON bodies.
 */
class UpdateCommentDoc(
        private val commentIdDescription: String,
        private val container: GapDocContainer
) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(update: GapMethodDocRef) {
        // The permission text is the file-level lambda, worded like the delete method's permission
        // text.
        update.permissions(updatePermissions)
        update.pathSegment("id", { commentIdDescription })

        // The parameter's own doc block is nested inside its declaration rather than set on the
        // method.
        update.queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN) {
            doc {
                "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request. This doesn't mute notifications sent by any workflow rules. Using this parameter requires <control>Apply Commands Silently</control> permission in all projects affected by the request. Available since 2021.3."
            }
        }

        update.doc({ "Update an existing comment of the specific issue." })

        update.sample {
            // The fields list chooses which attributes appear in the response. The response below
            // has exactly those keys: id, author with login, name and id, deleted, text, updated,
            // and visibility with its groups and users.
            uri { "https://example.youtrack.cloud/api/issues/2-31/comments/4-2/?fields=id,author(login,name,id),deleted,text,updated,visibility(permittedGroups(name,id),permittedUsers(id,name,login))" }
            // Inside a raw string, ${'$'} produces a literal dollar sign, so the JSON shows
            // "$type" instead of a template expression.
            requestBody {
                """{
                    "text": "okay, let's do it, @jane.doe. By the way, I'm updating this comment using REST.",
                    "visibility": {
                        "permittedGroups":[{"id":"3-2"}],
                        "${'$'}type": "LimitedVisibility"
                    }
                    }"""
            }
            // The group sent by id 3-2 comes back with its name, and permittedUsers is empty
            // because the request set only groups.
            responseBody {
                """{
                    "deleted": false,
                    "author": {
                        "login": "john.doe",
                        "name": "John Doe",
                        "id": "1-2"
                    },
                    "visibility": {
                        "permittedUsers": [],
                        "permittedGroups": [
                            {
                                "name": "Sample Project Team",
                                "id": "3-2"
                            }
                        ],
                        "${'$'}type": "LimitedVisibility"
                    },
                    "text": "okay, let's do it, @jane.doe. By the way, I'm updating this comment using REST.",
                    "updated": 1535542466727,
                    "id": "4-2"
                }"""
            }
        }

        // This sample changes the deleted attribute, and its URI asks only for id, text and
        // deleted.
        update.sample {
            description { "Let's update the <code>deleted</code> attribute of a comment to remove this comment from the issue temporarily. This means that the comment can be restored later if necessary. \nTo delete a comment permanently, use the <a href=\"https://www.jetbrains.com/help/youtrack/devportal/operations-api-issues-issueID-comments.html#delete-IssueComment-method\">DELETE request</a>." }
            uri { "https://example.youtrack.cloud/api/issues/2-31/comments/4-2/?fields=id,text,deleted" }
            // Unlike the first sample, both bodies are loaded by file name instead of being
            // written inline.
            requestBody { container.readFile("update-delete-comment-request.json") }
            responseBody { container.readFile("update-delete-comment-response.json") }
        }
    }
}
