/*
 * Applies the attachment access rules to issue attachments, with the hooks inspecting the
 * attachment's issue and comment. The checkAccess overloads convert raw entities and route them to
 * isAccessible. applyPermissions wraps an entity sequence in a lazy filter that keeps only
 * attachments the logged-in user may read.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.security.IssueAttachmentSecurityService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getSafe

import org.springframework.stereotype.Service

@Service("issueAttachmentSecurityService")
class IssueAttachmentSecurityServiceImpl : AttachmentSecurityService<XdIssueAttachment>(), IssueAttachmentSecurityService {

    override fun checkAccess(attachment: Entity): Boolean {
        return isAccessible(attachment.toXd())
    }

    override fun checkAccess(attachment: Entity, operation: Operation): Boolean {
        return isAccessible(attachment.toXd(), operation = operation)
    }

    override fun checkAccess(attachment: Entity, operation: Operation, user: Entity): Boolean {
        // Entities that are not issue attachments pass without any check, and only issue
        // attachments go to isAccessible with the given user.
        return !DnqUtils._instanceOf(attachment, XdIssueAttachment.entityType) || isAccessible(attachment.toXd(), operation = operation, user = user.toXd())
    }

    /**
     * The user is captured once, when applyPermissions is called, rather than when the result is
     * iterated. Each iterator() call starts a fresh filter over a new iterator of the source.
     */
    override fun applyPermissions(attachments: Iterable<Entity>): Iterable<Entity> {
        val user = loggedInUser
        val operation = Operation.READ
        return object : Iterable<Entity> {
            override fun iterator(): Iterator<Entity> {
                return object : Iterator<Entity> {
                    private val itr: Iterator<Entity> = attachments.iterator()
                    /**
                     * This reads ahead, finding the first accessible element as soon as the
                     * iterator is created, so hasNext only tests for a pending element. A null
                     * value marks the end.
                     */
                    private var nextElement: Entity? = advance()

                    /**
                     * Returns the pending element and looks ahead for the next one, throwing
                     * NoSuchElementException when nothing is left.
                     */
                    override fun next(): Entity {
                        val element = nextElement ?: throw NoSuchElementException()
                        nextElement = advance()
                        return element
                    }

                    override fun hasNext(): Boolean {
                        return nextElement != null
                    }

                    private fun advance(): Entity? {
                        while (itr.hasNext()) {
                            val attachment = itr.next()
                            if (checkAccess(attachment, operation, user)) {
                                return attachment
                            }
                        }
                        return null
                    }
                }
            }
        }
    }

    override val containerReadPermission: Permission
        get() = Permission.READ_ISSUE

    override val xdEntityType: XdEntityType<XdIssueAttachment>
        get() = XdIssueAttachment

    /**
     * An attachment of a deleted issue may still be deleted, but every other operation is refused.
     * Attachments with no issue are never refused here.
     */
    override fun isProhibitedInDeletedContainer(xdEntity: XdIssueAttachment, operation: Operation): Boolean {
        val issue = xdEntity.issue
        if (issue != null && issue.deleted && operation !== Operation.DELETE) {
            return true
        }
        return false
    }

    override fun isProhibitedByCommentReadAccess(xdEntity: XdIssueAttachment, user: XdUser, securityCache: SecurityCache): Boolean {
        val comment = xdEntity.comment
        // An attachment on a comment that is not an issue comment is always refused, and an issue
        // comment must itself be readable by the user.
        if (comment != null && (comment !is XdIssueComment || !securityCache.isAccessible(comment, Operation.READ, user))) {
            return true
        }
        return false
    }

    override fun isProhibitedByContainerReadAccess(xdEntity: XdIssueAttachment, user: XdUser, securityCache: SecurityCache): Boolean {
        val issue = xdEntity.issue
        // An attachment with no issue is not refused by this check.
        return issue != null && !securityCache.isAccessible(issue, Operation.READ, user)
    }

    override fun getProjectSafe(xdEntity: XdIssueAttachment): XdProject? {
        val issue = xdEntity.issue
        // Null when the attachment has no issue.
        return issue?.getSafe(XdIssue::project)
    }

    override fun isUpdateAllowed(securityCache: SecurityCache, operation: Operation, project: XdProject?, user: XdUser): Boolean {
        // Without a project, the user's permission for the entity type is checked directly. With a
        // project, the check goes through the cache for that project.
        return if (project == null) {
            user.hasPermission(XdIssueAttachment.entityType, operation)
        } else {
            securityCache.hasPermission(XdIssueAttachment.entityType, operation, project, user)
        }
    }
}
