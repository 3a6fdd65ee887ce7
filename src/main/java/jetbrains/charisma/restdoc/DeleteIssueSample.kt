/*
 * Builds the delete-method sample by setting only its request URI, taken from
 * DeleteIssueSampleUri.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal object DeleteIssueSample : (GapSampleCommunication) -> Unit {

    override operator fun invoke(sample: GapSampleCommunication) {
        sample.uri(DeleteIssueSampleUri)
    }
}
