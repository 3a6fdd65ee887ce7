/*
 * Builds the first list-issues sample: a prose description, a URI filtering by for: me
 * #Unresolved, and a response reading get-all-issues.json from the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class IssueGetAllSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.description(IssueGetAllSampleDescription)
        sample.uri(IssueGetAllSampleUri)
        sample.responseBody(IssueGetAllSampleResponse(container))
    }
}
