/*
 * Fills in the REST documentation for creating an issue link type. When invoked on a method
 * reference, it sets the permission note, two description paragraphs and a sample call whose
 * request and response bodies are read from JSON files through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * Implementing the function type lets an instance be passed wherever a (GapMethodDocRef) -> Unit
 * filler is expected.
 */
internal class CreateLinkTypeDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(create: GapMethodDocRef) {
        create.permissions { "Requires permissions: Low-level Admin Write" }
        create.doc {
            p { "Create a new issue link type." }
            p {
                "Required fields: <code>name</code>, <code>targetToSource</code>, <code>sourceToTarget</code>."
            }
        }
        create.sample {
            // The fields list in the sample URI names which link type attributes the request asks
            // for.
            uri {
                "https://example.youtrack.cloud/api/issueLinkTypes?fields=aggregation,directed,id,name,readOnly," +
                        "sourceToTarget,targetToSource"
            }
            requestBody {
                container.readFile("create-new-link-type-request.json")
            }
            responseBody {
                container.readFile("create-new-link-type-response.json")
            }
        }
    }
}
