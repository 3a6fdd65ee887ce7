/*
 * Fills one sample exchange for updating an issue custom field: a description, the request URI,
 * and request and response bodies read from JSON files through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class IssueFieldUpdateSample(val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.description { "Let's change the Priority field of the issue, and set its value to Normal. To check that the request was successful, we instruct the server to return the field's value in the response body." }
        // The fields query makes the response carry the field's updated value, as the description
        // promises.
        sample.uri { "https://example.youtrack.cloud/api/issues/2-7/fields/92-1?fields=id,name,value(id,name)" }
        sample.requestBody { container.readFile("update-issues-id-fields-id-request.json") }
        sample.responseBody { container.readFile("update-issues-id-fields-id-response.json") }
    }
}
