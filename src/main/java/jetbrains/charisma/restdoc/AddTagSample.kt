/*
 * Describes the example exchange for the add-tag call: the target URI, the JSON body sent and the
 * JSON body returned.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Only the response needs the container, because the URI and the request body are fixed strings.
 */
class AddTagSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            uri(AddTagUri)
            requestBody(AddTagRequestBody)
            responseBody(AddTagResponseBody(container))
        }
    }
}
