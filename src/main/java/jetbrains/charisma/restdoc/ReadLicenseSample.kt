/*
 * Describes one sample exchange for reading the license: it sets ReadLicenseUri as the address and
 * a ReadLicenseResponseBody sharing the same container as the response body, and sets no request
 * body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class ReadLicenseSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(ReadLicenseUri)
        sample.responseBody(ReadLicenseResponseBody(container))
    }
}
