/*
 * Fills in each issue's and article's stored mention sets from the mentions that
 * mentionsProviderContainer finds, working through the job in batches. The cursor is an offset
 * into the combined query of all issues followed by all articles. Each doAction call handles up to
 * batchSize of those entities in one transaction and returns the offset where the next call should
 * start.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.parser.mention.mentionsProviderContainer
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.take
import java.util.concurrent.TimeUnit

open class UserJobRefactoringDenormalizeAllMentions : UserJobRecursiveRefactoring() {

    override val defaultBatchSize: Long = 1000
    override val defaultRecursiveDelay: Long = TimeUnit.MINUTES.toMillis(5)

    override val keyNameInitialDelay = "jetbrains.youtrack.mention.refactoring.UserJobRefactoringDenormalizeAllMentions.initialDelay"
    override val keyNameRecursiveDelay = "jetbrains.youtrack.mention.refactoring.UserJobRefactoringDenormalizeAllMentions.recursiveDelay"
    override val keyNameBatchSize = "jetbrains.youtrack.mention.refactoring.UserJobRefactoringDenormalizeAllMentions.batchSize"

    override fun initCursor(): Long = 0L

    /**
     * The result is the old cursor plus the number of entities visited; for example, cursor 2000
     * with batchSize 1000 and only 400 entities left returns 2400, and once nothing is left the
     * same cursor comes back unchanged.
     */
    override fun doAction(cursor: Long, batchSize: Long): Long {
        var processed = 0L
        runWith(ruleEngineDisabled, eventIssueListenerDisabled) {

            transactional {
                (XdIssue.all() + XdArticle.all())
                        .drop(cursor.toInt())
                        .take(batchSize.toInt())
                        .asSequence()
                        .forEach {
                            // Counts entities visited, not mentions added, so entities with no
                            // mentions still move the offset forward.
                            processed++
                            it.allMentionedIssues.addAll(mentionsProviderContainer.getMentions(XdIssue, it))
                            it.allMentionedArticles.addAll(mentionsProviderContainer.getMentions(XdArticle, it))
                        }
            }

        }
        return cursor + processed
    }
}
