/*
 * Attaches a freshly recalculated XdDenormalizedComments to every issue that still lacks one, a
 * batch per doAction call. Filled issues stop matching the null query, so the cursor never locates
 * work and only counts issues handled so far.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.comment.XdDenormalizedComments
import jetbrains.youtrack.persistent.comment.denormalizedComments
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take

class RefactoringDenormalizeComments : UserJobRecursiveRefactoring() {
    /**
     * Delays are in milliseconds: 15 * 60 * 1000 = 900000 before the first run, and 600000 (ten
     * minutes) between runs.
     */
    override val defaultInitialDelay: Long
        get() = 15 * 60 * 1000L

    override val defaultRecursiveDelay: Long
        get() = 10 * 60 * 1000L

    override val keyNameInitialDelay: String get() {
        return "jetbrains.youtrack.issue.refactoring.RefactoringDenormalizeComments.initialDelay"
    }

    override val keyNameRecursiveDelay: String get() {
        return "jetbrains.youtrack.issue.refactoring.RefactoringDenormalizeComments.recursiveDelay"
    }

    override val keyNameBatchSize: String get() {
        return "jetbrains.youtrack.issue.refactoring.RefactoringDenormalizeComments.batchSize"
    }

    /**
     * Counting starts at zero processed issues.
     */
    override fun initCursor(): Long {
        return 0
    }

    override fun doAction(cursor: Long, batchSize: Long): Long {
        var processed = 0
        // The whole batch runs in one transaction, with ruleEngineDisabled and
        // eventIssueListenerDisabled in effect.
        runWith(ruleEngineDisabled, eventIssueListenerDisabled) {
            transactional {
                val query = XdIssue.query(
                    XdIssue::denormalizedComments eq null
                ).take(batchSize.toInt()).asSequence()
                query.forEach {
                    it.denormalizedComments = XdDenormalizedComments.new()
                    it.denormalizedComments?.recalculate()
                    processed++
                }

            }
        }

        // Example: cursor 1000, batchSize 500 and 300 issues still unfilled gives 1300; with none
        // left, the cursor comes back unchanged.
        return cursor + processed
    }
}
