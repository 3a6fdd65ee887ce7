/*
 * Fills a method documentation reference with a title, a description and one sample. Each time the
 * instance is invoked, it calls title, doc and sample on the given reference, and the sample pairs
 * a fixed URI with a response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

// Documents the GET method; the sample response is read from the container's files.
internal class ProjectGetMethodDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.title { "Read the Project of an Issue" }
        method.doc { "Get the project to which the issue belongs." }
        method.sample {
            uri {
                "https://example.youtrack.cloud/api/issues/SP-8/project?fields=id,name,shortName"
            }
            // The body comes from the container passed to the constructor, under this exact file
            // name.
            responseBody { container.readFile("get-issues-id-project-response.json") }
        }
    }
}
