package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class AddTagMethod(
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    /**
     * No path segment is declared, since the URI addresses the tag collection.
     */
    override fun invoke(method: GapMethodDocRef) {
        with(method) {
            title(AddTagTitle)
            doc(AddTagDoc)
            permissions(AddTagPermissions)
            sample(AddTagSample(container))
        }
    }
}
