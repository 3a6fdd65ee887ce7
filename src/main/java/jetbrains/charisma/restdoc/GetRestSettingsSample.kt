/*
 * Builds the sample for reading REST settings. It sets a constant URI, then passes a response-body
 * supplier backed by the container. No request body is set, which matches a read call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetRestSettingsSample(private val container: GapDocContainer) : ((GapSampleCommunication) -> Unit) {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetRestSettingsUri)
        sample.responseBody(GetRestSettingsResponseBody(container))
    }
}
