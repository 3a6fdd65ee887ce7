/*
 * Decides whether a user may read, update or delete an issue, and answers narrower questions
 * (watchers, fields, links, voters, moving, pinning, creating), which default to the logged-in
 * user. The public isAccessible and canReadIgnoreDraft both feed one private check whose gates run
 * in a fixed order: system or service user, deleted issue, missing project, draft, project read
 * access, reporter role, own issue, then the update or delete permission. Every permission is
 * looked up through getSecurity() against the issue's project. isReadAccessibleInProject is public
 * so other entity types that carry a permitted owner can share the same read rule.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.api.heldesk.getProjectReportersProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.IssueFieldAccess
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.SecurityCompatible
import jetbrains.youtrack.core.security.getLoggedInUser
import jetbrains.youtrack.core.security.getSecurity
import jetbrains.youtrack.core.security.isPermitted
import jetbrains.youtrack.core.security.isRead
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.util.getSafe
import org.springframework.stereotype.Service

@Service("issueSecurity")
class IssueSecurity : PerTypeEntitySecurity<XdIssue> {
    /**
     * Entry point for the per-type security lookup; draft status is always enforced here.
     */
    override fun isAccessible(xdEntity: XdIssue, operation: Operation, user: XdUser): Boolean {
        return isAccessible(xdEntity, operation, user, false)
    }

    /**
     * Read check that treats a draft like a published issue, so a non-owner with project read
     * rights can see it.
     */
    fun canReadIgnoreDraft(xdEntity: XdIssue, user: XdUser): Boolean {
        return isAccessible(xdEntity, Operation.READ, user, true)
    }

    private fun isAccessible(xdEntity: XdIssue, operation: Operation, user: XdUser, ignoreIsDraft: Boolean): Boolean {
        // This bypass comes before the deleted check, so system and service users reach deleted
        // issues too.
        if (user.isSystem || user.isService) {
            return true
        }
        if (xdEntity.deleted) {
            return false
        }
        val issueProject = xdEntity.getSafe(XdIssue::project)
        // Without a project, only the reporter passes, and for every operation, including update
        // and delete.
        if (issueProject == null) {
            return user == xdEntity.getSafe(XdIssue::reporter)
        }

        // The owner may always delete a draft; any other operation on it also needs CREATE_ISSUE
        // in the project.
        if (!ignoreIsDraft && xdEntity.isDraft) {
            // drafts are accessible only to their owner
            return xdEntity.draftOwner == user &&
                    (operation == Operation.DELETE || getSecurity().hasPermission(user, Permission.CREATE_ISSUE, issueProject))
        }
        // Every non-draft operation needs read access first, so holding UPDATE_ISSUE or
        // DELETE_ISSUE alone is not enough.
        if (!isReadAccessibleInProject(xdEntity, user, issueProject)) {
            return false
        }
        if (isRead(operation)) {
            return true
        }
        // For writes, a user whom the project reporters provider counts as a reporter is refused
        // even if they hold UPDATE_ISSUE.
        if (getProjectReportersProvider().isReporter(user, issueProject)) {
            return false
        }

        // can update own issues if can create them
        val own = xdEntity.reporter == user
        // This shortcut covers UPDATE only; a reporter deleting their own issue still needs
        // DELETE_ISSUE below.
        if (operation == Operation.UPDATE && own && getSecurity().hasPermission(user, Permission.CREATE_ISSUE, issueProject)) {
            return true
        }

        // Any non-read operation other than DELETE that reaches here is checked against
        // UPDATE_ISSUE.
        val permission = if (operation == Operation.DELETE) Permission.DELETE_ISSUE else Permission.UPDATE_ISSUE

        return getSecurity().hasPermission(user, permission, issueProject)
    }

    override val xdEntityType: XdEntityType<XdIssue> get() = XdIssue

    /**
     * The reporter qualifies through CREATE_ISSUE; anyone else needs VIEW_WATCHERS.
     */
    fun canViewWatchers(issue: XdIssue, user: XdUser = getLoggedInUser()): Boolean {
        return hasReporterAccess(issue, user) || getSecurity().hasPermission(user, Permission.VIEW_WATCHERS, issue.project)
    }

    /**
     * Private fields need only PRIVATE_UPDATE_ISSUE; the draft and deleted gates of isAccessible
     * are not applied on that branch.
     */
    fun canUpdateFields(issue: XdIssue, fieldAccess: IssueFieldAccess, user: XdUser = getLoggedInUser()) =
            if (fieldAccess == IssueFieldAccess.PRIVATE) {
                getSecurity().hasPermission(user, Permission.PRIVATE_UPDATE_ISSUE, issue.project)
            } else {
                isAccessible(issue, Operation.UPDATE, user)
            }

    /**
     * Mirrors canUpdateFields for reading: private data needs PRIVATE_READ_ISSUE, everything else
     * the full read check.
     */
    fun canReadFields(issue: XdIssue, privateRead: Boolean, user: XdUser = getLoggedInUser()) =
            if (privateRead) {
                getSecurity().hasPermission(user, Permission.PRIVATE_READ_ISSUE, issue.project)
            } else {
                isAccessible(issue, Operation.READ, user)
            }

    fun canUpdateWatchers(issue: XdIssue, user: XdUser = getLoggedInUser()): Boolean{
        return hasReporterAccess(issue, user) || getSecurity().hasPermission(user, Permission.UPDATE_WATCHERS, issue.project)
    }


    fun canLink(issue: XdIssue, user: XdUser = getLoggedInUser()) =
            hasReporterAccess(issue, user) || getSecurity().hasPermission(user, Permission.LINK_ISSUE, issue.project)


    fun canViewVoters(issue: XdIssue, user: XdUser = getLoggedInUser()) =
            getSecurity().hasPermission(user, Permission.VIEW_VOTERS, issue.project)

    /**
     * A draft may be moved freely; otherwise PRIVATE_UPDATE_ISSUE is needed in the current
     * project.
     */
    fun canUpdateProject(issue: XdIssue, user: XdUser = getLoggedInUser()): Boolean =
            issue.isDraft || getSecurity().hasPermission(user, Permission.PRIVATE_UPDATE_ISSUE, issue.project)

    /**
     * Pinning is governed by the same rule as updating private fields.
     */
    fun canPinComment(issue: XdIssue, user: XdUser = getLoggedInUser()) =
            canUpdateFields(issue, IssueFieldAccess.PRIVATE, user)

    /**
     * && binds tighter than ||, so anyone may create in an unrestricted helpdesk project;
     * otherwise CREATE_ISSUE is required.
     */
    fun canCreateInProject(project: XdProject, user: XdUser = getLoggedInUser()): Boolean {
        return project.type == XdProjectType.HELPDESK && !project.restricted ||
                getSecurity().hasPermission(user, Permission.CREATE_ISSUE, project)
    }

    /**
     * The owner passes with either READ_ISSUE or CREATE_ISSUE; others need READ_ISSUE plus
     * READ_HIDDEN_STUFF or isPermitted. For example, a user holding only CREATE_ISSUE gets true as
     * owner and false otherwise.
     */
    fun isReadAccessibleInProject(compatible: SecurityCompatible, user: XdUser, project: XdProject): Boolean {
        val own = compatible.permittedOwner == user
        val canRead = getSecurity().hasPermission(user, Permission.READ_ISSUE, project)
        if (own && (canRead || getSecurity().hasPermission(user, Permission.CREATE_ISSUE, project))) {
            return true
        }
        if (!canRead) {
            return false
        }
        if (getSecurity().hasPermission(user, Permission.READ_HIDDEN_STUFF, project)) {
            return true
        }
        return isPermitted(compatible, user)
    }

    /**
     * Both conditions are required: a reporter who has lost CREATE_ISSUE gets no reporter access.
     */
    private fun hasReporterAccess(issue: XdIssue, user: XdUser): Boolean =
            issue.reporter == user && getSecurity().hasPermission(user, Permission.CREATE_ISSUE, issue.project)
}
