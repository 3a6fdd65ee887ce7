/*
 * Fills in a delete method's documentation: its permission text, the described id path segment,
 * its description text and a sample request.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class WatchFolderRestDocDelete(private val idDescription: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(delete: GapMethodDocRef) = with(delete) {
        permissions(WatchFolderRestDocDeletePermissions)
        pathSegment("id", WatchFolderRestDocDeletePathSegment(idDescription))
        doc(WatchFolderRestDocDeleteDoc)
        sample(WatchFolderRestDocDeleteSample)

    }
}
