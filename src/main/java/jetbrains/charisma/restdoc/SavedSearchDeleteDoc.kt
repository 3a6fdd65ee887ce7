/*
 * Assembles the documentation for deleting a saved search from its permission note, id path
 * segment, description text and sample request.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal fun SavedSearchDeleteDoc(
    idDescription: String,
): GapMethodDocRef.() -> Unit = {
    permissions(SavedSearchDeletePermissions)
    pathSegment("id", SavedSearchDeleteIdSegment(idDescription))
    doc(SavedSearchDeleteDocText)
    sample(SavedSearchDeleteSample)
}
