/*
 * Fills an update sample with the fixed UpdateIssueUri address plus request and response body
 * suppliers, both reading their JSON files through the same container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class UpdateProjectIssueSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UpdateIssueUri)
        sample.requestBody(UpdateIssuePayloadBody(container))
        sample.responseBody(UpdateProjectIssueResponseBody(container))
    }
}
