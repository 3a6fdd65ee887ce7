package jetbrains.youtrack.api.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.security.Operation

/**
 * The access checks for issues.
 */
interface IssueSecurityService

/**
 * The access checks for issue comments.
 */
interface IssueCommentSecurityService {
    fun isAccessible(comment: Entity): Boolean

    fun isAccessible(comment: Entity, operation: Operation): Boolean

    fun isAccessible(comment: Entity, operation: Operation, user: Entity): Boolean
}

/**
 * The access checks for issue attachments.
 */
interface IssueAttachmentSecurityService {
    fun checkAccess(attachment: Entity): Boolean

    fun checkAccess(attachment: Entity, operation: Operation): Boolean

    fun checkAccess(attachment: Entity, operation: Operation, user: Entity): Boolean

    /**
     * The attachments the logged-in user may read.
     */
    fun applyPermissions(attachments: Iterable<Entity>): Iterable<Entity>
}
