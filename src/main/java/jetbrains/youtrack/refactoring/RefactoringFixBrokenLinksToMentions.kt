/*
 * Removes links to deleted users from the mentioned users of issues and issue comments, then marks
 * the refactoring applied. For each entity type, apply queries only the entities whose mention
 * link is set. The query extension walks the results and fixes each entity, flushing every 1000
 * entities and once at the end.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import mu.KLogging

class RefactoringFixBrokenLinksToMentions : XdRefactoring() {
    override fun apply() {
        logger.info { "start fixing broken links for mentions" }
        XdIssue.query(LinkNotNull(XdIssue::mentionedUsers.getDBName(XdIssue::class.entityType))).fixMentionsLinks()
        logger.info { "issue mentions links fixed" }
        XdIssueComment.query(LinkNotNull(XdIssueComment::mentionedUsers.getDBName(XdIssueComment::class.entityType))).fixMentionsLinks()
        logger.info { "issue comment mentions links fixed" }
        markApplied()
    }

    private fun XdMentionsProvider.fixMentionsLinks() {
        this as XdEntity
        // The loop walks a copy made by toList, so removing a link does not change the collection
        // being iterated.
        this.mentionedUsers.toList().forEach { user ->
            if (user.isRemoved) {
                this.mentionedUsers.remove(user)
            }
        }
    }

    private fun <T> XdQuery<T>.fixMentionsLinks() where T : XdEntity, T : XdMentionsProvider {
        var processed = 0
        asSequence().forEach { entity ->
            if (entity is XdIssue) {
                // Issues are changed inside refactor, while comments are changed directly.
                entity.refactor {
                    entity.fixMentionsLinks()
                }
            } else {
                entity.fixMentionsLinks()
            }
            processed++
            if (processed % 1000 == 0) {
                logger.info { "processed $processed ${entityType.entityType}" }
                flush()
            }
        }
        flush()
    }

    companion object: KLogging()
}
