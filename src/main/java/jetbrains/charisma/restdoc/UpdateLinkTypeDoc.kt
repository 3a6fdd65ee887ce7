/*
 * Fills in the documentation for updating an issue link type: the permission note, the id path
 * segment, a description and a sample call whose bodies are read from JSON files through the
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UpdateLinkTypeDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions { "Requires permissions: Low-level Admin Write" }
        // Describes the id placeholder in the path, which the sample URI fills with 80-9.
        update.pathSegment("id") {
            "ID of the issue link type."
        }
        update.doc { "Update the specified issue link type." }
        update.sample {
            // The fields list matches the one in the create sample.
            uri {
                "https://example.youtrack.cloud/api/issueLinkTypes/80-9?fields=aggregation,directed,id,name," +
                        "readOnly,sourceToTarget,targetToSource"
            }
            requestBody {
                container.readFile("update-issueLinkTypes-id-request.json")
            }
            responseBody {
                container.readFile("update-issueLinkTypes-id-response.json")
            }
        }
    }
}
