/*
 * Describes the read sample as a fixed URI naming one saved search, plus a response body read
 * through the container; no request body is set.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class ReadSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
  operator override fun invoke(sample: GapSampleCommunication) {
    sample.uri(ReadUri)
    sample.responseBody(ReadResponseBody(container))
  }
}
