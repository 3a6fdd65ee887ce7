/*
 * Gives each attachment without a stored uuid property a random UUID, batch by batch, then marks
 * the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import java.util.UUID
import jetbrains.youtrack.persistent.XdBaseAttachment

class RefactoringAddAttachmentUuid : XdRefactoring() {

    override fun apply() {
        XdBaseAttachment.all().processInBatches { attachment ->
            if (attachment.entity.getProperty("uuid") == null) attachment.uuid = UUID.randomUUID().toString()
        }
        markApplied()
    }
}
