/*
 * Supplies the description for removing one tag from an issue, and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object RemoveTagDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Remove a specific tag from the issue."

}
