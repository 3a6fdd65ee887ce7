/*
 * Describes the update sample exchange by setting its description, URI, request body and response
 * body. Both body suppliers receive the container that this object was built with.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class WatchFolderRestDocUpdateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) = with(sample) {
        description(WatchFolderRestDocUpdateSampleDescription)
        uri(WatchFolderRestDocUpdateSampleUri)
        requestBody(WatchFolderRestDocUpdateSampleRequestBody(container))
        responseBody(WatchFolderRestDocUpdateResponseBody(container))

    }
}
