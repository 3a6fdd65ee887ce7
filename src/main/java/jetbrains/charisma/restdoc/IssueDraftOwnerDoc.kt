/*
 * Returns fixed documentation text for an issue's draft owner, marked up with HTML code tags, and
 * ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object IssueDraftOwnerDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The creator of the draft if the issue is a draft. <code>null</code> if the issue is reported."
    }
}
