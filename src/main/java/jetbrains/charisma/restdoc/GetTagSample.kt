/*
 * Describes the sample for reading one tag as a URI plus a response loaded from a file.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Unlike AddTagSample, this sample sets no request body, and the container is used only for the
 * response file.
 */
class GetTagSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            uri(GetTagUri)
            responseBody(GetTagResponseBody(container))
        }
    }
}
