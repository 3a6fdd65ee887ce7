/*
 * Assembles the documentation for reading a saved search from the shared read helpers, while
 * delete and update use pieces specific to saved searches.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The container is passed only to ReadSample.
 */
internal fun SavedSearchGetDoc(
    idDescription: String,
    container: GapDocContainer,
): GapMethodDocRef.() -> Unit = {
    permissions(ReadPermissionsDoc)
    pathSegment("id", ReadIdDescription(idDescription))
    doc(SavedSearchReadDoc)
    sample(ReadSample(container))
}
