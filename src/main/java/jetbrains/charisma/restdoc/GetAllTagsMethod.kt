/*
 * Documents the list-all-tags method with a description text and a sample exchange, and sets no
 * title or permissions.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The container is only passed on to TagsGetAllSample.
 */
class GetAllTagsMethod(
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            doc(TagsResourceGetAllDocText)
            sample(TagsGetAllSample(container))
        }
    }
}
