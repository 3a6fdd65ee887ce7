/*
 * Supplies the fixed text for the get-all-tags operation, which is limited to tags the current
 * user can see; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TagsGetAllDocText : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Get all tags added to the issue that are visible to the current user."
    }
}
