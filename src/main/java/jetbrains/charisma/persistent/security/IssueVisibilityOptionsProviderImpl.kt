/*
 * Supplies the users and groups that can be offered when choosing who may see an issue or the
 * target of a command, building on the shared lookups of AbstractVisibilityOptionsProvider.
 * Issue-based calls work from the issue's project, while command-context calls work from the
 * context's project list and branch on whether it holds zero, one or several projects. Group lists
 * merge project groups with the user's groups and drop duplicates.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.plugin.userListPermissionFilter
import jetbrains.charisma.service.userFilterService
import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.filter
import kotlin.sequences.asIterable

open class IssueVisibilityOptionsProviderImpl constructor(queryEngine: YouTrackTransientQueryEngine, user: XdUser = loggedInUser) :
        AbstractVisibilityOptionsProvider(queryEngine, user), IssueVisibilityOptionsProvider {
    override
/**
 * Helpdesk projects offer no users here; other projects delegate to the base lookup with
 * READ_ISSUE, and a null prefix becomes an empty one.
 */
fun getSortedUsers(issue: XdIssue, prefix: String?): Iterable<XdUser> {
        if (issue.project.type == XdProjectType.HELPDESK) {
            return emptyList()
        }
        return getSortedUsers(issue, issue.project, Permission.READ_ISSUE, prefix ?: "")
    }

    override
fun getSortedUsers(ctx: ICommandContext, prefix: String?): Iterable<XdUser> {
        val guest = userService.guest
        // Users are found by prefix across the context's projects with the guest excluded in the
        // search predicate, then passed through the user-list permission filter.
        return userListPermissionFilter.filterUsers(
                userFilterService.searchInPrefixTree(prefix ?: "", ctx.projects, { it != guest }).asIterable())
    }
    override
fun getSortedGroups(context: ICommandContext, prefix: String?): Iterable<XdUserGroup> {
        val projects = context.projects
        // No projects gives no groups, exactly one uses the single-project overload, and several
        // use the merged list below.
        if (isEmpty(projects)) {
            return emptyList()
        } else if (projects.size == 1) {
            return getSortedGroupsForVisibility(projects.first(), prefix)
        }
        return getSortedGroupsForVisibility(projects, prefix)
    }

    override
fun getAllGroups(context: ICommandContext): Iterable<XdUserGroup> {
        val projectGroups: List<XdUserGroup> = context.projects.flatMap { getProjectGroups(it).asIterable() }
        val userGroups = getUserGroups()
        // Project groups come first, so distinct keeps their order and drops later copies among
        // the user's groups.
        return (projectGroups + userGroups.asIterable()).distinct()
    }

    override
fun getRecommendedGroups(context: ICommandContext, prefix: String?): Iterable<XdUserGroup> {
        val projects = context.projects
        // Recommendations only exist for a single project; with zero or several projects the
        // result is empty.
        return if (projects.size == 1) getRecommendedGroups(projects.first(), prefix) else emptyList<XdUserGroup>().asIterable()
    }

    override
fun getGroupsWithoutRecommended(context: ICommandContext, prefix: String?): Iterable<XdUserGroup> {
        val projects = context.projects
        // With zero or several projects nothing is recommended, so the full sorted group list is
        // returned.
        return if (projects.size == 1) getGroupsWithoutRecommended(projects.first(), prefix) else getSortedGroups(context, prefix)
    }

    /**
     * Collects groups from every given project plus the current user's groups.
     */
    private fun getSortedGroupsForVisibility(projects: Iterable<XdProject>, prefix: String?): Iterable<XdUserGroup> {
        val projectGroups: List<XdUserGroup> = projects.flatMap { getProjectGroups(it).asIterable() }
        val userGroups = getUserGroups()

        // A non-empty prefix filters the merged list and leaves project order; an empty or null
        // prefix takes the branch below.
        if (prefix != null && prefix.isNotEmpty()) {
            return (projectGroups + userGroups.asIterable()).distinct().filterByPrefix(prefix)
        } else {
            // groups not bound to any team project, sorted by name
            val sortedAllGroups = (projectGroups + sortGroupsByName(userGroups.filter { it.teamProjects.isEmpty() }))
            // User groups bound to a team project are kept only when a project's groups already
            // include them.
            return sortedAllGroups.distinct()
        }
    }
}
