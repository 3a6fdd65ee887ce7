/*
 * Returns constant text that describes an issue's external issue reference, ignoring the builder
 * passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object IssueExternalIssueDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Reference to the issue or similar object in an originating third-party system."
    }
}
