/*
 * Describes the delete sample exchange by setting only its request URI, which comes from the
 * sample URI object.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

object WatchFolderRestDocDeleteSample : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(WatchFolderRestDocDeleteSampleUri)
    }
}
