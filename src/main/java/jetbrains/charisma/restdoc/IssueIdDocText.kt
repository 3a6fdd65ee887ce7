/*
 * Supplies the fixed description text for the issue ID field and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueIdDocText : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The database ID of the issue."
    }
}
