/*
 * Returns a fixed text describing an issue's attachments, whatever builder is passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueAttachmentsDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any = "The list of attachments in the issue."
}
