/*
 * Builds the system settings update sample: a fixed URI, a request body and a response body, each
 * body read from its own JSON file through this container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class SystemSettingsUpdateSample(val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(caller: GapSampleCommunication) {
        caller.uri(SystemSettingsUpdateSampleUri)
        caller.requestBody(SystemSettingsUpdateSampleRequest(container))
        caller.responseBody(SystemSettingsUpdateSampleResponse(container))
    }
}
