/*
 * Describes the create sample exchange: the fixed URI, plus request and response bodies that each
 * read a JSON file through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class CreateSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
  operator override fun invoke(sample: GapSampleCommunication) {
    sample.uri(CreateUri)
    sample.requestBody(CreateRequestBody(container))
    sample.responseBody(CreateResponseBody(container))
  }
}
