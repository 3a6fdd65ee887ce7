/*
 * Builds the field-filtered list sample from a description, a URI with repeated customFields
 * parameters, and a JSON body read from the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class IssueGetAllFilteredFieldsSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.description(IssueGetAllFilteredFieldsSampleDescription)
        sample.uri(IssueGetAllFilteredFieldsSampleUri)
        sample.responseBody(IssueGetAllFilteredFieldsSampleResponse(container))
    }
}
