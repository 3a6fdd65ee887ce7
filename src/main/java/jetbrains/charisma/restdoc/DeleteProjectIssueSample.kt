/*
 * Fills a delete sample with only the DeleteIssueUri address, so no request or response body is
 * set.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal object DeleteProjectIssueSample : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(DeleteIssueUri)
    }
}
