/*
 * Builds the system settings read sample: ReadSystemSettingsUri as the URI, then a
 * ReadSystemSettingsResponseBody built with this container as the response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class SystemSettingsGetSample(val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(caller: GapSampleCommunication) {
        caller.uri(ReadSystemSettingsUri)
        caller.responseBody(ReadSystemSettingsResponseBody(container))
    }
}
