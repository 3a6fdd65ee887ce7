/*
 * Access rules for draft issue comments. A draft is accessible, for any operation, only to its
 * author, and only while the author holds CREATE_COMMENT in the draft's project.
 * canUpdateAttachments instead checks CREATE_ATTACHMENT_ISSUE in that project and ignores who
 * wrote the draft.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdDraftComment
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

@Component("draftIssueCommentSecurity")
class DraftIssueCommentSecurity : PerTypeEntitySecurity<XdDraftComment> {

  override fun isAccessible(xdEntity: XdDraftComment, operation: Operation, user: XdUser): Boolean =
    xdEntity.author == user && security.hasPermission(user, Permission.CREATE_COMMENT, xdEntity.project)

  /**
   * When no user is passed, the check uses loggedInUser.
   */
  fun canUpdateAttachments(xdEntity: XdDraftComment, user: XdUser = loggedInUser) =
    security.hasPermission(user, Permission.CREATE_ATTACHMENT_ISSUE, xdEntity.project)

  override val xdEntityType: XdEntityType<XdDraftComment> get() = XdDraftComment
}
