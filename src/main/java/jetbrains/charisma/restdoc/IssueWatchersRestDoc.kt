/*
 * Declares REST documentation for the issue watchers list and for a single watcher through a
 * builder lambda passed to the GapDocContainer constructor. Each entity block attaches description
 * text to its properties and marks some of them with primary, default_ or readOnly flags. The
 * issueWatchers property also nests a subresource with getAll and create operations, and each
 * operation carries its own description and sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueWatcher
import jetbrains.charisma.persistent.issue.IssueWatchers
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * All documentation is declared in the lambda passed to the superclass constructor, so the class
 * needs no body.
 */
class IssueWatchersRestDoc : GapDocContainer({

    entity<IssueWatchers> {
        doc { "Represents users that are subscribed to notifications about the issue." }

        property(IssueWatchers::id) {
            doc { "The ID of the list of the issue watchers." }
        }

        // hasStar refers to the requesting user, while IssueWatcher::isStarred refers to each
        // watcher's own user.
        property(IssueWatchers::hasStar) {
            primary { true }
            doc { "<code>true</code>, if the current user added the \"Star\" tag to this issue. Otherwise, <code>false</code>." }
        }
        property(IssueWatchers::issueWatchers) {
            default_ { true }
            doc { "The list of users who subscribed for notifications about specific issue." }
            subResource {
                getAll {
                    doc { "Get the list of all users who receive notifications about the issue changes." }
                    sample {
                        uri { "https://example.youtrack.cloud/api/issues/SP-36/watchers?fields=hasStar,issueWatchers(id,isStarred,user(name,login,id))" }
                        // The sample response body is read from a named file through readFile
                        // rather than written inline.
                        responseBody { readFile("get-all-issue-watchers-response.json") }
                    }
                }
                create {
                    permissions { "Requires permissions: Update Watchers" }
                    doc { "Subscribe a user to the notifications about this issue." }
                    sample {
                        uri { "" }
                        requestBody { "" }
                        responseBody { "" }
                    }
                }
            }
        }
        // Unlike issueWatchers, this list is marked readOnly and declares no subresource
        // operations.
        property(IssueWatchers::duplicateWatchers) {
            default_ { true }
            readOnly { true }
            doc { "The list of users who subscribed to receive notifications about duplicates of this issue." }
        }

    }

    entity<IssueWatcher> {
        doc { "Represents a user who subscribed for notifications about an issue." }

        property(IssueWatcher::id) {
            doc { "The ID of the issue watcher." }
        }
        // user, issue and isStarred are marked primary here, but id is not.
        property(IssueWatcher::user) {
            primary { true }
            doc { "The user who is subscribed to the issue notifications." }
        }
        property(IssueWatcher::issue) {
            primary { true }
            doc { "The original issue that the user subscribed to." }
        }
        property(IssueWatcher::isStarred) {
            primary { true }
            doc { "<code>true</code>, if the user added the \"Star\" tag to this issue. Otherwise, <code>false</code>." }
        }
    }
})
