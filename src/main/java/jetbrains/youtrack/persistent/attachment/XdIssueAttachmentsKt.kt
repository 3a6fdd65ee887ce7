package jetbrains.youtrack.persistent.attachment

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueAttachment

fun XdIssue.addAttachment(attachment: XdIssueAttachment) {
    attachments.add(attachment)
    attachment.issue = this
}

fun XdIssue.removeAttachment(attachment: XdIssueAttachment) {
    attachments.remove(attachment)
}

@JvmName("addAttachmentTo")
fun addAttachment(issue: XdIssue, attachment: XdIssueAttachment) = issue.addAttachment(attachment)

@JvmName("removeAttachmentFrom")
fun removeAttachment(issue: XdIssue, attachment: XdIssueAttachment) = issue.removeAttachment(attachment)
