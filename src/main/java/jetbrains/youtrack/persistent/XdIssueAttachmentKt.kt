/*
 * Adds to each XdBaseIssueComment the attachments removed from it, paired with
 * XdIssueAttachment.removedFromComment. Deleting the comment deletes those attachments, while
 * deleting an attachment only clears its link.
 */
@file:JvmName("XdIssueAttachmentKt")

package jetbrains.youtrack.persistent

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.xdLink0_N_opposite_single
import kotlinx.dnq.query.XdMutableQuery

val XdBaseIssueComment.removedAttachments: XdMutableQuery<XdIssueAttachment>
    by xdLink0_N_opposite_single(
        XdIssueAttachment::removedFromComment,
        onDelete = OnDeletePolicy.CASCADE,
        onTargetDelete = OnDeletePolicy.CLEAR
    )
