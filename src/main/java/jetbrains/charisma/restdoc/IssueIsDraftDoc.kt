/*
 * Returns fixed HTML-marked text that explains the draft flag's true and false values, ignoring
 * the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object IssueIsDraftDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "<code>true</code> if this issue is a draft, <code>false</code> if it is reported."
    }
}
