/*
 * Rebuilds each issue's liveCommentsCount in two passes. The first streams all comments, skips
 * removed ones and tallies them in memory by the local id of the linked issue. The second walks
 * issues in batches of 10000 and stores the tally, or zero when no tally exists.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.size
import mu.KLogging

class RefactoringRecalculateCommentsCount : XdRefactoring() {
    companion object : KLogging()

    override val name: String
        get() = "Recalculate comments count"

    override fun apply() {
        val counts = LongHashMap<Int>()
        val allComments = XdIssueComment.all()
        val commentsCount = allComments.size()
        allComments.asSequence().filter { !it.isRemoved }.forEachIndexed { index, comment ->
            if (index % 100 == 0) {
                logger.info { "$name: $index of $commentsCount comments processed" }
            }
            // Comments with no issue link are skipped and not counted.
            val id = comment.entity.getLink("issue")?.id?.localId ?: return@forEachIndexed
            counts[id] = (counts[id] ?: 0) + 1
        }
        processInBatches(XdIssue.all(), "%d issues processed", 10000) {
            it.refactor {
                liveCommentsCount = counts[entityId.localId] ?: 0
            }
        }
        markApplied()
    }
}
