/*
 * Supplies the fixed description of the issue tags sub-resource and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TagsSubResourceDocText : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "This sub-resource lets you work with the tags that are added to the specific issue."
    }
}
