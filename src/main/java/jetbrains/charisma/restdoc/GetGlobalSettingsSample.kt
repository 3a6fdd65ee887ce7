/*
 * Describes one sample exchange by setting its request URI and a response body producer, and that
 * producer reads its file only when it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetGlobalSettingsSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetGlobalSettingsUri)
        sample.responseBody(GetGlobalSettingsResponseBody(container))
    }
}
