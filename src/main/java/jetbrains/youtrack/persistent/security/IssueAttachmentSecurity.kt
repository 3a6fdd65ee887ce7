/*
 * Decides whether a user may read, update or delete an issue attachment, and whether they may
 * attach files to an issue. Checks in isAccessible run in a fixed order: system and service users
 * pass, attachments of deleted issues are refused, and the permitted owner passes. After that, the
 * issue and any linked comment must be readable and the visibility restrictions met. Non-read
 * operations also need an attachment permission in the issue's project.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.isPermitted
import jetbrains.youtrack.core.security.isRead
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.persistent.XdIssueAttachment

import kotlinx.dnq.XdEntityType

import org.springframework.stereotype.Service

@Service("issueAttachmentSecurity")
class IssueAttachmentSecurity : PerTypeEntitySecurity<XdIssueAttachment> {

  override val xdEntityType: XdEntityType<XdIssueAttachment> get() = XdIssueAttachment.Companion

  override fun isAccessible(xdEntity: XdIssueAttachment, operation: Operation, user: XdUser): Boolean {
    if (user.isSystem || user.isService)
      return true

    val issue = xdEntity.issue
    // A null issue is not treated as deleted here, so it falls through and the owner check can
    // still admit the owner.
    if (issue?.deleted ?: false)
      return false

    if (user == xdEntity.permittedOwner)
      return true

    // Past the owner check, an attachment with no issue is refused for everyone.
    val entityIssue = issue ?: return false
    val project = entityIssue.project
    val comment = xdEntity.comment ?: xdEntity.removedFromComment

    if (!security.isAccessible(entityIssue, Operation.READ, user))
      return false

    if (comment !== null && !security.isAccessible(comment, Operation.READ, user))
      return false

    if (!(security.hasPermission(user, Permission.READ_HIDDEN_STUFF, project) || xdEntity.isPermitted(user)))
      return false

    if (operation.isRead())
      return true

    // DELETE needs the delete permission; UPDATE and every other non-read operation need the
    // update permission.
    val permission = when (operation) {
      Operation.DELETE -> Permission.DELETE_ATTACHMENT_ISSUE
      else -> Permission.UPDATE_ATTACHMENT_ISSUE
    }

    return security.hasPermission(user, permission, project)
  }

  fun canCreateAttachment(issue: XdIssue, user: XdUser = loggedInUser): Boolean {
    return issueSecurity.isAccessible(issue, Operation.READ, user) && security.hasPermission(user, Permission.CREATE_ATTACHMENT_ISSUE, issue.project)
  }
}
