/*
 * Builds the CORS update sample. Unlike the read sample, its URI is read from a text file through
 * the container, and it sits alongside the request and response JSON suppliers.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class UpdateRestSettingsSample(private val container: GapDocContainer) : ((GapSampleCommunication) -> Unit) {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UpdateRestSettingsUriFile(container))
        sample.requestBody(UpdateRestSettingsRequestBody(container))
        sample.responseBody(UpdateRestSettingsResponseBody(container))
    }
}
