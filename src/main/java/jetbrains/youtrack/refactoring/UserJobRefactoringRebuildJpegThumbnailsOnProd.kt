/*
 * Regenerates thumbnails and dimension metadata for JPEG attachments created within a fixed time
 * range, and runs only when a JVM system property and the prod feature flag are both set. The
 * cursor is an offset into the ordered query of matching attachments. Each doAction call re-runs
 * that query once per attachment with an increasing offset. It stops after batchSize attachments
 * or when the query runs out, then returns the new offset.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistence.attachments.imageSupport
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.core.transactional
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
import kotlinx.dnq.query.le
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import mu.KLogging

class UserJobRefactoringRebuildJpegThumbnailsOnProd : UserJobRecursiveRefactoring() {

    override val defaultBatchSize: Long = 1000
    override val keyNameInitialDelay: String =
        "jetbrains.youtrack.attachments.refactoring.rebuildJpegThumbnailsOnProd.initialDelay"
    override val keyNameRecursiveDelay: String =
        "jetbrains.youtrack.attachments.refactoring.rebuildJpegThumbnailsOnProd.recursiveDelay"
    override val keyNameBatchSize: String =
        "jetbrains.youtrack.attachments.refactoring.rebuildJpegThumbnailsOnProd.batchSize"

    override fun initCursor(): Long = 0L

    /**
     * For example, cursor 3000 with batchSize 1000 and only 250 matches left processes 250
     * attachments and returns 3250, and later calls keep returning the same value.
     */
    override fun doAction(cursor: Long, batchSize: Long): Long {
        var rebuiltThumbnailsCounter = 0L
        var processedCounter = 0L

        runWith(ruleEngineDisabled, eventIssueListenerDisabled) {
            var finished = false
            // The query is built again on each pass and takes a single row at offset cursor +
            // processedCounter, so each transaction reads and changes exactly one attachment.
            while (!finished && processedCounter < batchSize) {
                // Each attachment gets its own transaction: a failure rolls back only that
                // attachment's changes, and the cursor still moves past it.
                try {
                    transactional {
                        // JPEG attachments created within a fixed time range
                        val attachment = XdBaseAttachment
                            .query(
                                (XdBaseAttachment::created ge 1700006400000L) and
                                        (XdBaseAttachment::created le 1700899200000L)
                            )
                            .filter { it.mimeType eq "image/jpeg" }
                            .drop((cursor + processedCounter).toInt())
                            .take(1)
                            .asSequence()
                            .firstOrNull()
                        // A missing row means the offset has passed the last match. The loop then
                        // stops without incrementing processedCounter, so the returned cursor
                        // equals the number of matches seen.
                        if (attachment == null) {
                            finished = true
                        } else {
                            recreateThumbnail(attachment)
                            rebuiltThumbnailsCounter++
                        }
                    }
                } catch (e: Exception) {
                    logger.warn("Failed to re-generate JPEG thumbnails", e)
                }
                // This also runs after a caught exception, because finished stays false in that
                // case; a failing attachment therefore counts as processed and is not retried.
                if (!finished) processedCounter++
            }

            // The first figure is the running total across all calls, while
            // rebuiltThumbnailsCounter counts only successful rebuilds in this call.
            logger.info("Processed ${cursor + processedCounter} JPEG thumbnails total restored $rebuiltThumbnailsCounter in current run")
        }
        return cursor + processedCounter
    }

    /**
     * The job needs both the system property set to true and the prod feature flag enabled; if
     * either is missing, it is not applied.
     */
    override fun shouldApply(): Boolean =
        java.lang.Boolean.getBoolean("jetbrains.youtrack.rebuildJpegThumbnailsOnProd") && isProd()

    private fun isProd(): Boolean =
        (ServiceLocator.getBean("prodFeatureFlag") as FeatureFlag).isEnabled


    /**
     * Deletes every thumbnail linked to the attachment first. It then stores the freshly
     * calculated dimension as metaData before updateThumbnail runs, so the new thumbnail is built
     * after the metadata update.
     */
    private fun recreateThumbnail(attachment: XdBaseAttachment) {
        XdAttachmentThumbnail.query(XdAttachmentThumbnail::file eq attachment)
            .asSequence()
            .forEach {
                it.delete()
            }

        val dimension = imageSupport.calculateDimension(attachment)

        attachment.metaData = dimension.stringValue

        AttachmentThumbnailListener.updateThumbnail(attachment)
    }

    companion object : KLogging()
}
