/*
 * Walks all attachments in pages of batchSize, starting at the cursor offset, and repairs each one
 * inside one transaction per page. An issue attachment that is not marked removed, still points to
 * an issue and has no removedFromComment, but is missing from that issue's attachment list, is
 * finished as a removal. That means it is detached, its content cleared, moved to its comment's
 * removed list and its thumbnails deleted. Any other attachment without a thumbnail gets its stale
 * thumbnail rows deleted, its image dimensions recomputed into metaData and a new thumbnail
 * generated.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistence.attachments.imageSupport
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.listeners.AttachmentThumbnailListener
import jetbrains.youtrack.persistent.removedAttachments
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import mu.KLogging

class UserJobRefactoringUpdateThumbnailsAndProcessRemovedAttachments : UserJobRecursiveRefactoring() {

    override val defaultBatchSize: Long = 1000
    override val keyNameInitialDelay: String = "jetbrains.youtrack.attachments.refactoring.updateThumbnailsClearPartlyRemovedAttachments.initialDelay"
    override val keyNameRecursiveDelay: String = "jetbrains.youtrack.attachments.refactoring.updateThumbnailsClearPartlyRemovedAttachments.recursiveDelay"
    override val keyNameBatchSize: String = "jetbrains.youtrack.attachments.refactoring.updateThumbnailsClearPartlyRemovedAttachments.batchSize"


    /**
     * Processing starts at offset 0, the first attachment.
     */
    override fun initCursor() = 0L

    /**
     * Returns the cursor advanced by the number of attachments visited, for example cursor 2000
     * with a full batch of 1000 gives 3000, and a final batch of 300 gives 2300.
     */
    override fun doAction(cursor: Long, batchSize: Long): Long {
        var processed = 0L

        // run with the rule engine and issue event listeners disabled
        runWith(ruleEngineDisabled, eventIssueListenerDisabled) {
            transactional {
                // The Long cursor and batch size are narrowed to Int for drop and take.
                for (attachment in XdBaseAttachment.all().drop(cursor.toInt()).take(batchSize.toInt()).asSequence()) {
                    processed++

                    if (attachment is XdIssueAttachment &&
                            attachment.removed.not() &&
                            attachment.issue != null &&
                            (attachment.removedFromComment) == null &&
                            ((attachment.issue)?.attachments?.contains(attachment))?.not() == true
                    ) {
                        // Reached only when the attachment still references an issue that no
                        // longer lists it among its attachments.
                        attachment.issue = null
                        attachment.content = null
                        attachment.removed = true

                        // move from attachments to removed
                        attachment.comment?.let {
                            // This move happens only for attachments that belong to a comment.
                            it.attachments.remove(attachment)
                            it.removedAttachments.add(attachment)
                        }

                        // drop all the thumbnails
                        XdAttachmentThumbnail.filter { it.file eq attachment }.asSequence().forEach { it.delete() }
                    } else {
                        // The catch sits inside the loop, so a failing file is logged and the rest
                        // of the batch still runs.
                        if (attachment.thumbnail == null) {
                            try {
                                updateThumbnail(attachment)
                            } catch (e: Exception) {
                                logger.warn("Failed to re-generate thumbnail", e)
                            }
                        }
                    }
                }
            }
        }

        return cursor + processed
    }

    private fun updateThumbnail(attachment: XdBaseAttachment) {
        // remove old thumbnails before recalculating the thumbnail
        XdAttachmentThumbnail.query(XdAttachmentThumbnail::file.eq(attachment)).asSequence().forEach {
            it.delete()
        }
        attachment.metaData = imageSupport.calculateDimension(attachment).stringValue
        AttachmentThumbnailListener.updateThumbnail(attachment)
    }

    companion object : KLogging()
}
