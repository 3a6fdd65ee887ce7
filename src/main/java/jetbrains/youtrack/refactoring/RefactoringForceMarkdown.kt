/*
 * A one-off data migration that switches user profiles, issue drafts and comment drafts to
 * markdown, handling each set in batches with a progress message, then records itself as applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

class RefactoringForceMarkdown : XdRefactoring() {

    override fun apply(meta: XdApplicationMetaData) {
        processInBatches(XdUserProfile.query(XdUserProfile::useMarkdownEditor eq false),
                "Forcing markdown on user profiles: %d") {
            it.useMarkdownEditor = true
        }

        // Only issues with a draft owner are treated as issue drafts here.
        processInBatches(XdIssue.query(XdIssue::draftOwner ne null),
                "Forcing markdown on issue drafts: %d") {
            it.usesMarkdown = true
        }
        processInBatches(XdDraftComment.all(),
                "Forcing markdown on comment drafts: %d") {
            it.usesMarkdown = true
        }

        markApplied()
    }
}
