/*
 * Normalizes attachment MIME types in batches of 100. Parameters after ';' are dropped, and any
 * value whose top-level type is outside the known set is logged and replaced with
 * application/octet-stream.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdIssueAttachment
import mu.KLogging

class RefactoringNormalizeAttachmentMimes : XdRefactoring() {
    companion object : KLogging()

    override fun apply() {
        val knownMimeCategories = setOf("text", "image", "audio", "video", "application", "chemical", "model", "font", "message", "multipart")
        processInBatches(XdIssueAttachment.all(), "%d broken attachment mime types fixed", 100) {
            // For example, 'text/plain; charset=utf-8' becomes 'text/plain'. A null type stays
            // null here, so its category is null and it gets replaced.
            it.mimeType = it.mimeType?.split(";")?.first()
            val mimeCategory = it.mimeType?.split("/")?.get(0)
            if (knownMimeCategories.contains(mimeCategory)) {
                return@processInBatches
            }
            logger.info("Invalid attachment mime type [${it.mimeType}] detected in ${it.issue?.idReadable}. Will replace it with [application/octet-stream].")
            it.mimeType = "application/octet-stream"
        }
        markApplied()
    }
}
