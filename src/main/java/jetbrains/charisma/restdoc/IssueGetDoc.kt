/*
 * Returns the fixed one-sentence summary for the single-issue read method, ignoring the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueGetDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Read an issue with specific ID."
    }
}
