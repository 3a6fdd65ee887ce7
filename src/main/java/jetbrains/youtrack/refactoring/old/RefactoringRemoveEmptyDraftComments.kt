/*
 * Deletes draft comments that have no attachments and whose text is null or blank, working in
 * batches. The candidate total is counted once for progress reporting. Each batch opens a new
 * transient transaction, runs the same query again, skips the drafts kept so far and takes the
 * next count entries. It deletes the blank ones and adds the kept ones to skip. After the batches
 * it logs how many drafts were deleted and marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring.old

import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.queryCancellingPolicyProvider
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.size
import kotlinx.dnq.query.take
import mu.KLogging

/**
 * Remove draft comments with empty text
 */
class RefactoringRemoveEmptyDraftComments : XdRefactoring() {

    override fun apply(meta: XdApplicationMetaData) {
        var skip = 0
        var deleted = 0
        // Used only for its size, which is the progress total.
        val allDraftComments = XdDraftComment.filter { isEmpty(it.attachments) }

        // The lambda receives a batch size and returns how many drafts it handled.
        doUnit("%d comment drafts processed. Speed %1.1f issues/sec. Estimated finish at %s", allDraftComments.size()) { count ->
            var processed = 0
            DnqUtils.getTransientStore().transactional(queryCancellingPolicy = queryCancellingPolicyProvider?.queryCancellingPolicy) {
                // Must use the same filter as the count above so that skip lines up. With
                // candidates A blank, B text, C blank, D text and count 2, batch one deletes A and
                // sets skip to 1. Batch two sees B, C, D, drops B, then deletes C.
                val comments = XdDraftComment.filter { isEmpty(it.attachments) }.drop(skip).take(count)
                for (comment in comments) {
                    // Whitespace-only text counts as empty, as does null.
                    if (comment.text.isNullOrBlank()) {
                        logger.trace("Delete empty draft comment for issue ${comment.issue.idReadable} by user ${comment.owner.login}")
                        deleted += 1;
                        comment.delete();
                    } else {
                        // kept drafts stay in the query, so the next batch has to skip them
                        skip += 1;
                    }
                    processed += 1;
                }
            }
            // Returns zero once the query yields nothing.
            processed
        }
        if (deleted > 0) {
            logger.info { "Deleted $deleted empty comment drafts" }
        }

        markApplied()
    }

    override val name: String get() {
        return "Remove draft comments with no attachments and en empty text"
    }

    companion object : KLogging()
}
