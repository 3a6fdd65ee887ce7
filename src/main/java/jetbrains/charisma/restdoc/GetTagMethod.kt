/*
 * Documents the single-tag read method with its permissions, the id path segment, a description
 * and a sample exchange.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The caller supplies tagIdDescription, so the wording for the id segment is decided outside this
 * class.
 */
class GetTagMethod(
    private val tagIdDescription: String,
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) = with(method) {
        permissions(GetTagPermissions)
        // The path segment is named id, and GetTagIdDescription wraps the constructor text to
        // describe it.
        pathSegment("id", GetTagIdDescription(tagIdDescription))
        doc(GetTagDoc)
        sample(GetTagSample(container))
    }
}
