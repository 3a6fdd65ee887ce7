/*
 * Sets the project link on issue comments that lack one by copying it from each comment's issue. A
 * read-only transaction first collects the local ids of such comments. The ids are then handled in
 * batches inside exclusive transactions, with progress logged after each batch. markApplied runs
 * once every collected id has been visited.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.core.dataStructures.LongArrayList
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.util.getDBName
import mu.KLogging

class RefactoringSetupCommentProject : XdRefactoring() {
    companion object : KLogging()

    override fun apply() {
        val commentType = XdIssueComment.entityType
        val issueLink = XdIssueComment::issue.getDBName()
        val commentProjectLink = XdIssueComment::project.getDBName()
        val issueProjectLink = XdIssue::project.getDBName()
        val store = persistentEntityStore
        /**
         * The type id is resolved once so entity ids can be rebuilt from bare local ids, letting
         * the collected list hold only longs.
         */
        val commentTypeId = store.computeInReadonlyTransaction {
            store.getEntityTypeId(commentType)
        }
        val comments = store.computeInReadonlyTransaction { txn ->
            val result = LongArrayList()
            txn.getAll(commentType).forEach { comment ->
                if (comment.getLink(commentProjectLink) == null) {
                    result.add(comment.id.localId)
                }
            }
            result
        }

        // Process the collected comments in batches, each in its own exclusive transaction
        var processed = 0
        while (processed < comments.size()) {
            store.executeInExclusiveTransaction {
                val batchSize = 10_000
                val remaining = comments.size() - processed
                val count = minOf(batchSize, remaining)
                repeat(count) {
                    // processed advances inside the transaction, so the outer loop and the log see
                    // the new count; 25,000 ids run as batches of 10,000, 10,000 and 5,000.
                    val localId = comments.get(processed++)
                    val id = PersistentEntityId(commentTypeId, localId)
                    val comment = PersistentEntity(store, id)
                    val link = comment.getLink(issueLink)
                    val project = link?.getLink(issueProjectLink)
                    // Comments whose issue, or whose issue's project, is missing stay without a
                    // project.
                    if (project != null) {
                        comment.setLink(commentProjectLink, project)
                    }
                }
            }
            logger.info("Comments processed: $processed of ${comments.size()}")
        }

        markApplied()
    }
}
