/*
 * Fills in the REST documentation for reading one custom field of an issue. When invoked with a
 * method reference, it sets the permissions text, the doc for the id path segment and a summary,
 * then adds two request samples whose response bodies are loaded from JSON files through the
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueFieldGetDoc(val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions {
            "For a public field, Read Issue permission is required. For a private field, Read Issue Private Fields is required."
        }
        method.pathSegment("id") {
            "The entity ID of the target custom field in the issue."
        }
        method.doc {
            "Get a specific custom field in the issue."
        }

        method.sample {
            uri { "https://example.youtrack.cloud/api/issues/2-7/fields/92-1?fields=id,name,value(id,name)" }
            // Response bodies come from the container's readFile with the file name given here,
            // not from inline text.
            responseBody { container.readFile("get-issues-id-fields-id-response.json") }
        }
        method.sample {
            description {
                "Let's read an issue custom field that is regulated by a state-machine workflow rule. Let's request the <code>possibleEvents</code> attribute that is specific to this type of custom field in an issue. You will need a value of this attribute if you need to update this custom field in this issue."
            }
            // Requests possibleEvents along with the first sample's fields, matching the
            // state-machine description above.
            uri { "https://example.youtrack.cloud/api/issues/NP-163/fields/82-11?fields=id,name,value(id,name),possibleEvents(id,presentation)" }
            responseBody { container.readFile("get-issues-id-fields-id-response-state-machine.json") }
        }
    }
}
