/*
 * Fills one sample exchange for updating appearance settings with a fixed request URI and request
 * and response bodies read from JSON files through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class UpdateVisualSettingsSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override operator fun invoke(sample: GapSampleCommunication) {
        // The fields query asks for only the id and presentation of dateFieldFormat and timeZone.
        sample.uri {
            "https://example.youtrack.cloud/api/admin/globalSettings/appearanceSettings?fields=dateFieldFormat(id,presentation),timeZone(id,presentation)"
        }
        sample.requestBody {
            container.readFile("update-globalSettings-appearance-request.json")
        }
        sample.responseBody {
            container.readFile("update-globalSettings-appearance-response.json")
        }
    }
}
