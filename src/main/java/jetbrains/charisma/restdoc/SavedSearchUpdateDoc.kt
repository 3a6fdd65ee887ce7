/*
 * Assembles the documentation for updating a saved search from its permission note, id segment,
 * description, and a sample whose bodies are loaded through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal fun SavedSearchUpdateDoc(
    idDescription: String,
    container: GapDocContainer,
): GapMethodDocRef.() -> Unit = {
    permissions(SavedSearchUpdatePermissions)
    pathSegment("id", SavedSearchUpdateIdSegment(idDescription))
    doc(SavedSearchUpdateDocText)
    sample(SavedSearchUpdateSample(container))
}
