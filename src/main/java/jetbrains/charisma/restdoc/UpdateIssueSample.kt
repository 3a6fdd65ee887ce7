package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Provides one (and the only one, in this case) sample function for the update issue method
 */
internal class UpdateIssueSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    /**
     * Files are read only when these suppliers are invoked, not here; no sample description is
     * set.
     */
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UpdateIssueSampleUri)
        sample.requestBody(UpdateIssueRequestBody(container))
        sample.responseBody(UpdateIssueResponseBody(container))
    }
}
