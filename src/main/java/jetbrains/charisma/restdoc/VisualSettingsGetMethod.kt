/*
 * Documents the read operation for appearance settings by attaching a description, then a sample
 * with a fixed URI and a response body read from a JSON file through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class VisualSettingsGetMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override operator fun invoke(get: GapMethodDocRef) {
        get.doc {
            "Read the Visual settings of your YouTrack service."
        }
        get.sample {
            // This query requests more date and time zone fields than the update sample does.
            uri {
                "https://example.youtrack.cloud/api/admin/globalSettings/appearanceSettings?fields=dateFieldFormat(datePattern,pattern,presentation),timeZone(id,presentation,offset)"
            }
            responseBody {
                container.readFile("get-globalSettings-appearance-response.json")
            }
        }
    }
}
