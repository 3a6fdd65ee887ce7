/*
 * Returns a fixed description string for the tag's color property.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TagColorDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "The color settings of the tag."
}
