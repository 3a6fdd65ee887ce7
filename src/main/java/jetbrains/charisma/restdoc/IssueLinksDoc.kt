/*
 * Returns constant text that describes issue links with example link names, ignoring the builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object IssueLinksDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Issue links (for example, `relates to`, `parent for`, and so on)."
    }
}
