package jetbrains.youtrack.persistent.attachment

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.removedAttachments

fun XdIssue.addAttachment(attachment: XdIssueAttachment) {
    attachments.add(attachment)
    attachment.issue = this
}

/**
 * The attachment leaves the issue marked removed (its file is no longer served); one of a comment moves to the
 * comment's removed attachments.
 */
fun XdIssue.removeAttachment(attachment: XdIssueAttachment) {
    attachments.remove(attachment)
    attachment.removed = true
    attachment.comment?.let { it.attachments.remove(attachment); it.removedAttachments.add(attachment) }
}

@JvmName("addAttachmentTo")
fun addAttachment(issue: XdIssue, attachment: XdIssueAttachment) = issue.addAttachment(attachment)

@JvmName("removeAttachmentFrom")
fun removeAttachment(issue: XdIssue, attachment: XdIssueAttachment) = issue.removeAttachment(attachment)
