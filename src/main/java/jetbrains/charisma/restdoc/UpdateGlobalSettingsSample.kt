/*
 * Describes a sample exchange: it sets the URI, then sets the request and response bodies as
 * function objects that read JSON files from the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class UpdateGlobalSettingsSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UpdateSettingsUri)
        sample.requestBody(UpdateGlobalSettingsRequestJson(container))
        sample.responseBody(UpdateGlobalSettingsResponseJson(container))
    }
}
