/*
 * Fills in an update method's documentation: permissions, the id path segment, the description and
 * a sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class WatchFolderRestDocUpdate(private val idDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) = with(update) {
        permissions(WatchFolderRestDocUpdatePermissions)
        pathSegment("id", WatchFolderRestDocUpdateId(idDescription))
        doc(WatchFolderRestDocUpdateDoc)
        // The container is handed to the sample, which passes it on for reading the request and
        // response bodies.
        sample(WatchFolderRestDocUpdateSample(container))

    }
}
