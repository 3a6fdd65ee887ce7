/*
 * Transfers per-user visibility grants on comments, issues and attachments from one user to
 * another on a merge or a deletion. Each entity that lists the source user as permitted loses that
 * user. The target user is added in its place unless the target is the guest.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdBaseIssueComment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class VisibilitySettingsUserMergeHandler : UserMergeHandler {
  override fun userMerged(from: XdUser, into: XdUser) {
    // The three query results are concatenated so that a single loop handles all three kinds of
    // entity.
    val comments = XdBaseIssueComment.query(XdIssueComment::permittedUser contains from).asIterable()
    val issues = XdIssue.query(XdIssue::permittedUser contains from).asIterable()
    val attachments = XdIssueAttachment.query(XdIssueAttachment::permittedUser contains from).asIterable()

    (comments + issues + attachments).forEach {
        it.permittedUser.remove(from)
        // The guest is never granted access. For example, if the source was the only permitted
        // user and the target is the guest, the permitted set becomes empty.
        if (!into.isGuest) {
          it.permittedUser.add(into)
        }
    }
  }

  /**
   * Deletion treats the successor exactly like a merge target.
   */
  override fun userDeleted(deleted: XdUser, successor: XdUser) = userMerged(deleted, successor)

  override val priority: Int
    get() = 10000
}
