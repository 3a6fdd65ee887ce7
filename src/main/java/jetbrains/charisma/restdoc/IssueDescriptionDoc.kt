/*
 * Returns fixed documentation text for an issue's description, ignoring the builder passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object IssueDescriptionDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The issue description."
    }
}
