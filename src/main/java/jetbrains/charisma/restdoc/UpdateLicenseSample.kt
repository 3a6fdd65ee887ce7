/*
 * Describes one sample exchange for changing the license: it sets UpdateLicenseUri as the address,
 * then a request body and a response body that each read their JSON file through the same
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class UpdateLicenseSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UpdateLicenseUri)
        sample.requestBody(UpdateLicenseRequestBody(container))
        sample.responseBody(UpdateLicenseResponseBody(container))
    }
}
