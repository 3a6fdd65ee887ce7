/*
 * Returns a fixed one-sentence summary for attachment updates, ignoring the builder it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateAttachmentDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Update a specific attachment."
    }
}
