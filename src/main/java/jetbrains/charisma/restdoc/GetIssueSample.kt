/*
 * Fills a read sample with the fixed GetIssueUri address and a response-body supplier that reads
 * its JSON through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetIssueSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetIssueUri)
        sample.responseBody(GetIssueResponseBody(container))
    }
}
