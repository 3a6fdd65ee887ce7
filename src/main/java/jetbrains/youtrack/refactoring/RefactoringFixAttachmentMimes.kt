/*
 * Rewrites stored attachment MIME types in batches, then marks this refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdIssueAttachment

class RefactoringFixAttachmentMimes : XdRefactoring() {
    override fun apply(meta: XdApplicationMetaData) {
        processInBatches(XdIssueAttachment.all(), "%d broken attachment mime types fixed", 100) {
            // Keeps the text before the first semicolon, so "text/html; charset=utf-8" becomes
            // "text/html"; null stays null.
            it.mimeType = it.mimeType?.split(";")?.first()
        }
        markApplied()
    }
}
