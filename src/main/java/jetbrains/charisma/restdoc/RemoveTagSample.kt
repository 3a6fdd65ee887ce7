/*
 * Describes the remove-tag sample with only a URI, and sets no request or response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * A singleton object is enough here because no container is needed to read files.
 */
object RemoveTagSample : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            uri(RemoveTagUri)
        }
    }
}
