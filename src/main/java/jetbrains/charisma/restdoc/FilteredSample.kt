package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

// Description Sample that requests custom fields and limits them to Type, Assignee and Priority
//             with the customFields parameter.
class FilteredSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    /**
     * Same shape as FirstSample; this is the only sample that passes the customFields parameter.
     */
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(FilteredSampleUri)
        sample.responseBody(FilteredSampleResponseBody(container))
    }
}
