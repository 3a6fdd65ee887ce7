/*
 * Decides who may read, edit, delete, react to, pin or attach files to issue comments, and builds
 * the query of comments a user may read. isAccessible resolves the project, lets the comment's
 * permitted owner skip the read checks, and then maps any non-read operation to a project
 * permission that depends on ownership. The other checks combine project permissions with
 * isAccessible or with the issue security for pinning. Each call takes the logged-in user by
 * default.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.isPermitted
import jetbrains.youtrack.core.security.isRead
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getSafe

import mu.KLogging

import org.springframework.stereotype.Service

@Service("issueCommentSecurity")
class IssueCommentSecurity : CommentSecurityService<XdIssueComment>() {
  companion object : KLogging()

  override val xdEntityType: XdEntityType<XdIssueComment> get() = XdIssueComment.Companion

  override val entityTypeId: Int get() = queryEngine.issueCommentType

  override fun isAccessible(xdEntity: XdIssueComment, operation: Operation, user: XdUser): Boolean {
    if (user.isSystem || user.isService)
      return true

    // a comment without its own project falls back to the project of its issue
    val project = try {
      xdEntity.getSafe(XdIssueComment::project) ?: xdEntity.issue.project
    } catch (e: EntityRemovedInDatabaseException) {
      return false
    }

    // Ownership is decided by the permitted owner, while the list filter and the temporary-delete
    // check below compare against the author instead.
    val own = xdEntity.permittedOwner == user
    if (!own) {
      if (!security.hasPermission(user, Permission.READ_COMMENT, project))
        return false

      if (!(security.hasPermission(user, Permission.READ_HIDDEN_STUFF, project) || xdEntity.isPermitted(user)))
        return false
    }

    if (operation.isRead())
      return true

    // The owner editing needs UPDATE_COMMENT and anyone else needs UPDATE_NOT_OWN_COMMENT, while
    // DELETE needs DELETE_NOT_OWN_COMMENT even for the owner.
    val permission = when (operation) {
      Operation.DELETE -> Permission.DELETE_NOT_OWN_COMMENT
      else -> if (own) Permission.UPDATE_COMMENT else Permission.UPDATE_NOT_OWN_COMMENT
    }
    return security.hasPermission(user, permission, project)
  }

  fun canReadNotOwnComments(project: XdProject, user: XdUser = loggedInUser): Boolean = security.hasPermission(user, Permission.READ_COMMENT, project)

  /**
   * The three cases follow the read rules: system and service users get every comment,
   * READ_COMMENT holders get the inherited group-based filter, and all others get only comments
   * they authored.
   */
  fun filterReadAccessibleComments(issue: XdIssue, user: XdUser = loggedInUser): XdQuery<XdIssueComment> {
    if (user.isSystem || user.isService) {
      return issue.comments
    } else if (security.hasPermission(user, Permission.READ_COMMENT, issue.project)) {
      return filterOptimizedByUserGroups(issue.comments, user)
    } else {
      return issue.comments.query(XdIssueComment::author eq user)
    }
  }

  /**
   * For a comment already marked deleted, edit access or DELETE_NOT_OWN_COMMENT is enough. For a
   * live one, its author needs DELETE_COMMENT and anyone else needs DELETE_NOT_OWN_COMMENT.
   */
  fun canUpdateTemporaryDelete(comment: XdIssueComment, user: XdUser = loggedInUser): Boolean {
    return if (comment.deleted) {
      isAccessible(comment, Operation.UPDATE, user) || security.hasPermission(user, Permission.DELETE_NOT_OWN_COMMENT, comment.issue.project)
    } else {
      security.hasPermission(user, if (comment.author == user) Permission.DELETE_COMMENT else Permission.DELETE_NOT_OWN_COMMENT, comment.issue.project)
    }
  }

  /**
   * Adding reactions needs only the right to comment in the issue's project.
   */
  fun canUpdateReactions(comment: XdIssueComment, user: XdUser = loggedInUser): Boolean {
    return security.hasPermission(user, Permission.CREATE_COMMENT, comment.issue.project)
  }

  /**
   * Both edit access to the comment and the project's attachment-creation permission are required.
   */
  fun canUpdateAttachments(comment: XdIssueComment, user: XdUser = loggedInUser): Boolean {
    return isAccessible(comment, Operation.UPDATE, user) && security.hasPermission(user, Permission.CREATE_ATTACHMENT_ISSUE, comment.issue.project)
  }

  fun canPinComment(issue: XdIssue, user: XdUser = loggedInUser): Boolean {
    return issueSecurity.isAccessible(issue, Operation.UPDATE, user)
  }

  fun canComment(issue: XdIssue, user: XdUser = loggedInUser): Boolean = canComment(issue.project, user)

  fun canComment(project: XdProject, user: XdUser = loggedInUser): Boolean = security.hasPermission(user, Permission.CREATE_COMMENT, project)
}
