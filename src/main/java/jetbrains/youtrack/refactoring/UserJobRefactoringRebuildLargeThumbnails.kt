/*
 * Regenerates thumbnails for image attachments created between a fixed timestamp and the moment
 * this job object was built, one batch per doAction call. doAction treats the cursor as an offset
 * into that time-sorted list and returns it advanced by the number of attachments examined. When a
 * batch comes back empty it sets a flag, which shouldStop reports from then on. Each batch runs in
 * one transaction with the rule engine and issue event listeners disabled, and only attachments
 * with no thumbnail, or a thumbnail larger than the file itself, are rebuilt.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistence.attachments.imageSupport
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.persistent.listeners.AttachmentThumbnailListener
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.le
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.take

import mu.KLogging

class UserJobRefactoringRebuildLargeThumbnails : UserJobRecursiveRefactoring() {
    companion object : KLogging()

    /**
     * Set once a query finds no attachments past the cursor; shouldStop returns it and ignores
     * both cursors.
     */
    private var shouldStop: Boolean = false
    override val defaultBatchSize = 1000L
    override val keyNameInitialDelay: String =
        "jetbrains.youtrack.attachments.refactoring.rebuildLargeThumbnails.initialDelay"
    override val keyNameRecursiveDelay: String =
        "jetbrains.youtrack.attachments.refactoring.rebuildLargeThumbnails.recursiveDelay"
    override val keyNameBatchSize: String =
        "jetbrains.youtrack.attachments.refactoring.rebuildLargeThumbnails.batchSize"

    private fun isProd(): Boolean {
        val isProdFeatureFlag: FeatureFlag = ServiceLocator.getBean("prodFeatureFlag") as FeatureFlag
        return isProdFeatureFlag.isEnabled
    }

    override fun initCursor(): Long = 0

    /**
     * Fixed at construction, so attachments added while the job runs stay outside the range and do
     * not shift the offsets used by drop.
     */
    private val timeOfFirstRun = System.currentTimeMillis()

    override fun doAction(
        cursor: Long,
        batchSize: Long
    ): Long {

        var rebuiltThumbnailsCounter = 0L
        var processedThumbnailsCounter = 0L

        runWith(ruleEngineDisabled, eventIssueListenerDisabled) {
            transactional {
                try {
                    // Sorting by creation time keeps the order stable between batches: with cursor
                    // 2000 and batch size 1000, drop and take select the 2001st to 3000th matching
                    // images.
                    XdBaseAttachment.query(
                        (XdBaseAttachment::created ge 1696410000000L) and (XdBaseAttachment::created le timeOfFirstRun)
                    ).sortedBy(XdBaseAttachment::created).filter {
                        // isImage is worked out from the stored MIME type, which a search can read
                        it.mimeType startsWith "image/"
                    }.drop(cursor.toInt()).take(batchSize.toInt()).also { attachments ->
                        if (attachments.isEmpty()) {
                            shouldStop = true
                        } else {
                            attachments.asSequence().forEach { attachment ->
                                if (attachment.thumbnail == null || attachment.thumbnail?.size!! > attachment.size) {
                                    try {
                                        recreateThumbnail(attachment)
                                        rebuiltThumbnailsCounter++
                                    } catch (e: Exception) {
                                        logger.warn("RebuildLargeThumbnails: failed to re-generate thumbnail", e)
                                    }
                                }
                                // Counted whether rebuilt, skipped or failed, so the cursor moves
                                // past failing attachments instead of retrying them forever.
                                processedThumbnailsCounter++
                            }
                            logger.debug("RebuildLargeThumbnails Refactoring in progress... Restored $rebuiltThumbnailsCounter more thumbnails")
                        }
                    }
                } catch (e: Exception) {
                    // If the query itself fails, the error is logged and the cursor advances only
                    // by what was counted before the failure.
                    logger.warn("RebuildLargeThumbnails: failed to re-generate thumbnails", e)
                }
                logger.info("RebuildLargeThumbnails: processed ${cursor + processedThumbnailsCounter} thumbnails total, restored $rebuiltThumbnailsCounter in current run")
            }
        }

        return cursor + processedThumbnailsCounter
    }

    override fun shouldStop(newCursor: Long, oldCursor: Long): Boolean {
        return shouldStop
    }


    override fun shouldApply(): Boolean {
        // Boolean.getBoolean is true only when the property exists and equals "true", ignoring
        // case; outside prod the base class decides.
        return if (isProd()) {
            // in prod, this refactoring is run only when 'jetbrains.youtrack.rebuildLargeThumbnails' system property is set
            java.lang.Boolean.getBoolean("jetbrains.youtrack.rebuildLargeThumbnails")
        } else super.shouldApply()
    }

    /**
     * Deletes the existing thumbnails of the attachment, recalculates its image dimensions and builds a new thumbnail.
     */
    private fun recreateThumbnail(attachment: XdBaseAttachment) {
        // All thumbnails linked to the attachment are removed first, so none of the old ones
        // remain next to the new one.
        for (thumbnail in XdAttachmentThumbnail.query(XdAttachmentThumbnail::file eq attachment).asSequence()) {
            thumbnail.delete()
        }
        // The stored dimensions are recomputed from the image before the new thumbnail is built.
        attachment.metaData = imageSupport.calculateDimension(attachment as XdPersistentFile).stringValue
        AttachmentThumbnailListener.updateThumbnail(attachment)
    }
}
