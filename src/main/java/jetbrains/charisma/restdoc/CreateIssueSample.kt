package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Provides the one and only sample for the method.
 */
internal class CreateIssueSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    /**
     * Body files are read only when these suppliers are invoked; unlike the update sample, a
     * description is set.
     */
    override fun invoke(p1: GapSampleCommunication) {
        p1.description(CreateIssueDescriptionText)
        p1.uri(CreateIssueUri)
        p1.requestBody(CreateIssueRequestBody(container))
        p1.responseBody(CreateIssueResponseBody(container))
    }
}
