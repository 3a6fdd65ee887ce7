/*
 * Sets usesMarkdown to true on every issue that has a draft owner and then on every draft comment,
 * each in batches, before marking the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdDraftComment
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

class RefactoringForceMarkdownForDrafts : XdRefactoring() {

    override fun apply() {
        XdIssue.query(XdIssue::draftOwner ne null).processInBatches("Forcing markdown on issue drafts: %d") {
            it.usesMarkdown = true
        }

        XdDraftComment.all().processInBatches("Forcing markdown on comment drafts: %d") {
            it.usesMarkdown = true
        }

        markApplied()
    }
}
