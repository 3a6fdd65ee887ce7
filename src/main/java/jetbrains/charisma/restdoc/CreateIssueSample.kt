/*
 * Fills the single create-issue sample with a description, a URI, and request and response bodies.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Provides the one and only sample for the method.
 */
internal class CreateIssueSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.description(CreateIssueDescriptionText)
        sample.uri(CreateIssueUri)
        // Both body wrappers share the container and read their JSON file only when invoked.
        sample.requestBody(CreateIssueRequestBody(container))
        sample.responseBody(CreateIssueResponseBody(container))
    }
}
