/*
 * Describes the get-all sample with only a URI and a response body read through the container; no
 * request body is set.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class GetAllSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
  operator override fun invoke(sample: GapSampleCommunication) {
    sample.uri(GetAllUri)
    sample.responseBody(GetAllResponseBody(container))
  }
}
