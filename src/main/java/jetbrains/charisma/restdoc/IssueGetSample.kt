/*
 * Builds the single-issue sample from a URI and a JSON body read from get-issue.json; unlike the
 * list samples, it sets no description.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class IssueGetSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(IssueGetSampleUri)
        sample.responseBody(IssueGetSampleResponse(container))
    }
}
