/*
 * Decides whether a user may perform an operation on an attachment, and filters queries of
 * attachments, leaving the container-specific checks to subclasses through abstract hooks.
 * isAccessible runs the checks in a fixed order: deleted container, owner, comment read, container
 * read, secured read, and finally update permission. filterAccessible runs isAccessible on each
 * element of a query in memory and builds a new query from the survivors.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.SecurityCompatible
import jetbrains.youtrack.persistent.XdBaseAttachment

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery

/**
 * Common security service for attachment entities
 */
abstract class AttachmentSecurityService<T : XdBaseAttachment> : XdEntitySecurityService<T> {

    /**
     * Banned users are refused first, and system or service users pass without any hook being
     * called. For everyone else, the owner shortcut comes after the deleted-container check, so
     * even the owner is refused there. It comes before the comment and container read checks, so
     * the owner skips those.
     */
    override fun isAccessible(xdEntity: T, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): Boolean {
        if (user.banned) return false
        if (!(user.isSystem || user.isService)) {
            if (isProhibitedInDeletedContainer(xdEntity, operation)) return false
            if (user == xdEntity.permittedOwner) return true

            if (isProhibitedByCommentReadAccess(xdEntity, user, securityCache)) return false
            if (isProhibitedByContainerReadAccess(xdEntity, user, securityCache)) return false

            // An explicit project takes priority; otherwise it is read from the entity through
            // getProjectSafe, which may return null.
            val attachmentProject = project ?: getProjectSafe(xdEntity)
            if (!isSecuredReadAccessible(xdEntity, user, attachmentProject, securityCache)) return false
            // READ needs nothing beyond read access, while every other operation must also pass
            // isUpdateAllowed.
            return operation === Operation.READ || isUpdateAllowed(securityCache, operation, attachmentProject, user)
        }
        return true
    }

    abstract fun isProhibitedInDeletedContainer(xdEntity: T, operation: Operation): Boolean

    abstract fun isProhibitedByCommentReadAccess(xdEntity: T, user: XdUser, securityCache: SecurityCache): Boolean

    abstract fun isProhibitedByContainerReadAccess(xdEntity: T, user: XdUser, securityCache: SecurityCache): Boolean

    abstract fun isUpdateAllowed(securityCache: SecurityCache, operation: Operation, project: XdProject?, user: XdUser): Boolean

    /**
     * Both the hidden-stuff permission and the subclass's container read permission must hold in
     * the project.
     */
    override fun hasHiddenStuffReadAccess(user: XdUser, project: XdProject, securityCache: SecurityCache): Boolean {
        return securityCache.hasPermissionInProject(Permission.READ_HIDDEN_STUFF, project, user) &&
                securityCache.hasPermissionInProject(containerReadPermission, project, user)
    }

    abstract val containerReadPermission: Permission

    @Suppress("UNCHECKED_CAST")
    override fun filterAccessible(xdEntities: XdQuery<out T>, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): XdQuery<T> {
        // Banned users get an empty query and system users get the input unchanged. Everyone else
        // has each element loaded and checked one by one, with isAccessible still letting service
        // users through.
        return if (user.banned) xdEntityType.emptyQuery()
        else if (user.isSystem) xdEntities as XdQuery<T>
        else {
            xdEntities.asSequence().filter { isAccessible(it, project, operation, user, securityCache) }.map { it.entity }.asIterable().asQuery(xdEntityType)
        }
    }

    override fun isSecuredReadAccessible(xdEntity: SecurityCompatible, user: XdUser, project: XdProject?, securityCache: SecurityCache): Boolean {
        return super.isSecuredReadAccessible(xdEntity, user, project, securityCache)
    }

    override val createPermission: Permission?
        get() = super.createPermission
}
