/*
 * Decides whether a user may perform an operation on an issue, and narrows issue queries to the
 * issues a user may access. filterAccessible passes system and service users through unchanged;
 * for anyone else it runs isAccessible on each issue. isAccessible deals with drafts first, then
 * rejects deleted issues, finds the project and calls isAccessibleNonDraft. If no project is
 * found, access falls back to whether the user is the reporter. The Entity overloads at the end
 * convert raw entities and leave the other arguments to the defaults of the inherited
 * isAccessible.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.security.IssueSecurityService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.SecurityCompatible

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getSafe

import org.springframework.stereotype.Service

@Service("issueSecurityService")
public class IssueSecurityServiceImpl : XdEntitySecurityService<XdIssue>, IssueSecurityService {
    override val xdEntityType: XdEntityType<XdIssue>
        get() = XdIssue

    override val createPermission: Permission?
        get() = Permission.CREATE_ISSUE

    /**
     * For ordinary users every issue is loaded and checked in memory, so the cost grows with the
     * size of the query. The result is a new query over the issues that were kept.
     */
    override fun filterAccessible(xdEntities: XdQuery<XdIssue>, project: XdProject?, operation: Operation, user: XdUser,
                                  securityCache: SecurityCache): XdQuery<XdIssue> {
        return if (user.isSystem || user.isService) {
            xdEntities
        } else xdEntities
                .asSequence()
                .filter { v -> isAccessible(v, project, operation, user, securityCache) }
                .map { v -> v.entity }
                .asIterable()
                .asQuery(XdIssue)
    }

    override fun isAccessible(xdEntity: XdIssue, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): Boolean {
        // a draft is only visible to its owner
        val draftOwner = xdEntity.draftOwner
        // This runs before the system/service shortcut, so even a system user gets false for a
        // draft that someone else owns.
        if (draftOwner !== null) {
            if (draftOwner != user) {
                return false
            }
            // An owner may always delete their own draft. Any other operation by the owner falls
            // through to the usual checks below.
            if (operation === Operation.DELETE) {
                return true
            }
        }
        if (!user.isSystem && !user.isService) {
            if (xdEntity.deleted) {
                return false
            }
            val prjToCheck = if (project !== null) project else getProjectSafe(xdEntity)
            // When the issue has no readable project, only its reporter keeps access.
            return if (prjToCheck !== null) isAccessibleNonDraft(xdEntity, operation, user, prjToCheck, securityCache) else user == xdEntity.getSafe(XdIssue::reporter)
        }
        return true
    }

    fun isAccessibleNonDraft(compatible: SecurityCompatible, operation: Operation, user: XdUser, project: XdProject, securityCache: SecurityCache = basicSecurityCache): Boolean {
        // Example: an owner who asks for UPDATE and has CREATE but not UPDATE in the project still
        // gets true from the first branch.
        val ownIssue = compatible.permittedOwner == user
        if (ownIssue && isReporterOperationAllowedByCreate(operation) && securityCache.hasPermission(XdIssue.entityType, Operation.CREATE, project, user)) {
            return true
        }
        // A non-owner needs both the operation permission and secured read access. An owner needs
        // only the permission.
        return securityCache.hasPermission(XdIssue.entityType, operation, project, user) && (ownIssue || this.isSecuredReadAccessible(compatible, user, project, securityCache))
    }

    private fun isReporterOperationAllowedByCreate(operation: Operation): Boolean {
        return operation === Operation.READ
                || operation === Operation.UPDATE
                || operation === Operation.UPDATE_WATCHES
                || operation === Operation.VIEW_WATCHERS
                || operation === Operation.LINK
    }

    override fun hasHiddenStuffReadAccess(user: XdUser, project: XdProject, securityCache: SecurityCache): Boolean {
        // Both READ_HIDDEN_STUFF and READ_ISSUE are required in the same project.
        return securityCache.hasPermissionInProject(Permission.READ_HIDDEN_STUFF, project, user) &&
                securityCache.hasPermissionInProject(Permission.READ_ISSUE, project, user)
    }

    override fun getProjectSafe(xdEntity: XdIssue): XdProject? {
        return xdEntity.getSafe(XdIssue::project)
    }

    public fun isAccessible(issue: Entity): Boolean {
        return isAccessible(issue.toXd<XdIssue>())
    }

    public fun isAccessible(issue: Entity, operation: Operation): Boolean {
        return isAccessible(issue.toXd<XdIssue>(), operation = operation)
    }

    public fun isAccessible(issue: Entity, operation: Operation, user: Entity): Boolean {
        return isAccessible(issue.toXd<XdIssue>(), operation = operation, user = user.toXd<XdUser>())
    }
}
