/*
 * Documents the method that fetches one tag by ID. It adds permissions, the id path segment, a
 * one-line description and a sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class WatchFolderRestDocGet(private val idDescription: String, private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {

    override fun invoke(get: GapMethodDocRef) {

        get.permissions { "To view a tag, the user should be either its owner or be a part of the user group the tag is shared with." }

        // The id segment's wording comes from the constructor argument rather than being fixed
        // here.
        get.pathSegment("id") { idDescription }

        get.doc {
            "Get settings of the tag with the specified ID."
        }

        // This sample has a URI and a response body but no request body; the response is read from
        // a JSON file through the container.
        get.sample() {
            uri { "https://example.youtrack.cloud/api/tags/6-4?fields=id,name,owner(login,name),visibleFor(name,id),issues(idReadable,summary)" }
            responseBody { container.readFile("get-issueTags-id-response.json") }
        }
    }
}
