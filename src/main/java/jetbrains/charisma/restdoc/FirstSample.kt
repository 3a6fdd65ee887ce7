package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

// Description Sample that gets all issues related to the tag with ID 6-4.
class FirstSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    /**
     * Shares the container with FilteredSample; only the URI and response file differ.
     */
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(FirstSampleUri)
        sample.responseBody(FirstSampleResponseBody(container))
    }
}
