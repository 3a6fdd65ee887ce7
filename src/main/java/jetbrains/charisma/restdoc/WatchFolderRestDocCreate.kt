/*
 * Fills in the REST documentation for the tag-creation method when it is invoked with that
 * method's documentation reference. It adds a permissions note, two description paragraphs and one
 * sample request.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.p

class WatchFolderRestDocCreate(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {

    override fun invoke(create: GapMethodDocRef) {

        create.permissions { "Requires permissions: Create Watch Folder" }

        create.doc {
            p { "Create a new tag." }
            p { "Required fields: <code>name</code>." }
        }

        // The sample's request and response bodies are read by file name through the container
        // passed to the constructor.
        create.sample {
            description { "Let's create a new tag and share it with a specific user group." }
            uri { "https://example.youtrack.cloud/api/tags?fields=name,owner(login,name),visibleFor(name,id),issues(idReadable,summary)" }
            requestBody { container.readFile("create-issueTags-request.json") }
            responseBody { container.readFile("create-issueTags-response.json") }
        }
    }

}
