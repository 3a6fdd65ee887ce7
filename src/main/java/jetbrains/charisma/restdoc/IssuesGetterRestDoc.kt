/*
 * Builds the REST documentation for the issue-count feature by passing one declarative lambda to
 * the GapDocContainer constructor. An entity block describes IssueCountResponse and each of its
 * properties. A resource block then documents the issuesGetter/count endpoint through its create
 * operation, with prose and two request/response samples.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issue.IssueCountResponse
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

class IssuesGetterRestDoc : GapDocContainer({

    /**
     * The entity and its properties are named by Kotlin class and property references, so renaming
     * or removing a property of IssueCountResponse breaks compilation here instead of leaving
     * stale docs.
     */
    entity(IssueCountResponse::class) {
        doc {
            p {"Represents the number of issues in a search result."}
            chapter(title = "Related Resources") {
                p{"Below you can find the list of resources that let you work with this entity."}
                list {
                    // The href's file name mirrors the issuesGetter/count path declared below, so
                    // keep the two in step if either changes.
                    li{"<a href=\"resource-api-issuesGetter-count.xml\">Issue Count</a>"}
                }
            }

        }
        property(IssueCountResponse::id) {
            doc{ "The ID of the IssueCountResponse." }
        }

        // The -1 value is a sentinel meaning counting is still in progress, not a real count; the
        // same warning is repeated in the operation text and the second sample.
        property(IssueCountResponse::count) {
            doc{"<p>The number of issues found by the search.</p><p>If this number equals -1, it means that YouTrack hasn't finished counting the issues yet. Wait for a bit and repeat the request.</p>"}
            // Of the five documented properties, only count is flagged primary.
            primary { true }
        }

        property(IssueCountResponse::unresolvedOnly) {
            doc{ "<code>true</code> when the <b>Hide resolved issues</b> control is enabled." }
        }
        property(IssueCountResponse::query) {
            doc{ "The search query." }
        }
        property(IssueCountResponse::folder) {
            doc{ "The currently selected search context." }
        }
    }
    /**
     * The same response class is bound here to the endpoint path, tying the entity docs above to
     * this resource.
     */
    resource(IssueCountResponse::class, "issuesGetter/count") {
        doc { "This resource lets you get the number of issues returned by a search." }
        title {"Issue Count"}
        // The read is documented under create because the query travels in a request body, which
        // needs POST; an empty object still has to be sent when no filter is wanted.
        create {
            doc {
                p{"Get the number of issues found by a search."}
                p{"Required fields: <code>query</code>."}
                p{"Although the goal of this request is to get data, you need to pass the search query that you want to get the number of issues for. GET requests don't take request body, so you need to send a POST request in this case."}
                p{"In the request body, specify the search that you want to get the number of issues for. When you need to get the count of all issues without filtering them with a query, pass an empty object in the request body: <code>{}</code>. YouTrack REST API doesn't support POST requests without a request body."}
                p{"If the response returns <code>\"count\": -1</code>, it means that YouTrack hasn't finished counting the issues yet. Wait for a bit and repeat the request."}
            }
            title { "Get Issue Count" }

            // Both samples use the same URI and request file, and the URI limits the response to
            // count through the fields parameter.
            sample {
                description { "<p>In this sample, we send a POST request to get the number of issues returned by the search with <code>for: john.smith project: NP #Unresolved</code> set as the search query.</p><p>In the response, we get the number of issues that this search returns.</p>" }
                uri { "https://example.youtrack.cloud/api/issuesGetter/count?fields=count" }
                requestBody { readFile("issue-count-request.json") }
                responseBody { readFile("issue-count-response.json") }
            }
            // Only the response file differs from the first sample, showing the not-ready -1
            // reply.
            sample {
                description { "<p>If the response returns <code>\"count\": -1</code>, it means that YouTrack hasn't finished counting the issues yet. Wait for a bit and repeat the request.</p><p>In this sample, we send a POST request to get the number of issues returned by the search with <code>for: john.smith project: NP #Unresolved</code> set as the search query.</p><p>In the response, we get <code>\"count\": -1</code>, so we'll need to repeat the request after a while to get the actual number.</p>" }
                uri { "https://example.youtrack.cloud/api/issuesGetter/count?fields=count" }
                requestBody { readFile("issue-count-request.json") }
                responseBody { readFile("issue-count-response-not-ready.json") }
            }
        }
    }
})
