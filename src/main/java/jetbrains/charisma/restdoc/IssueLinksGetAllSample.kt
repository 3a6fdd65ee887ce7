/*
 * Describes the sample exchange for reading linked issues: a fixed request URI, and a response
 * body read from a file through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class IssueLinksGetAllSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(gapSampleCommunication: GapSampleCommunication) {
        gapSampleCommunication.uri(IssueLinksGetAllSampleUri)
        gapSampleCommunication.responseBody(IssueLinksGetAllSampleResponseBody(container))
    }
}
