/*
 * Builds the user groups and users that can be offered as visibility options for a selection of
 * issues or projects, or for neither. The request fields issues, projects, skip, top and prefix
 * are set first, and the getters and methods then read them on each call. Issues take priority
 * over projects when building the command context that is handed to the provider. With no
 * selection, groups come from the logged-in user's visible groups, while users and recommended
 * groups are empty. Every result is filtered by prefix, paged by skip and top, and then wrapped as
 * a UserGroup or User entity.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.core.persistent.getXdAllUsersGroup
import jetbrains.youtrack.core.security.getLoggedInUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.persistent.visibleGroupsSorted

import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.loggedInUser
import kotlinx.dnq.query.asIterable

open class VisibilityGroups : SingletonEntity() {
    open var issues: List<Issue>? by nullableDelegate()
    open var projects: List<Project>? by nullableDelegate()
    open var skip: Int? by nullableDelegate()
    open var top: Int? by nullableDelegate()
    open var prefix: String? by nullableDelegate()

    open val visibilityGroups: List<UserGroup>
        get() {
            // When both issues and projects are set, only issues build the context and projects
            // are ignored.
            val groups = if (issues != null || projects != null) {
                val context = issues?.toIssuesContext() ?: projects.toProjectsContext()
                val allUsers = getXdAllUsersGroup()
                val sortedGroups = getVisibilityOptionsProviderFactory().provider.getSortedGroups(context, prefix)
                // the "All Users" group is appended when it matches the prefix
                if (allUsers.name.lowercase().contains((prefix ?: "").lowercase())) sortedGroups + allUsers else sortedGroups
            } else getLoggedInUser().visibleGroupsSorted.asIterable().filterByPrefix(prefix)
            // Paging runs after prefix filtering and after any appended group, so skip and top
            // count that group too.
            return groups.applySkipAndTop().map { XodusDatabase.wrap(UserGroup::class.java, it.entity) }
        }

    open fun getRecommendedGroups(): List<UserGroup> {
        if (issues == null && projects == null) {
            return emptyList()
        }
        val context = issues?.toIssuesContext() ?: projects.toProjectsContext()
        return getVisibilityOptionsProviderFactory().provider.getRecommendedGroups(context, prefix).applySkipAndTop().map { XodusDatabase.wrap(UserGroup::class.java, it.entity) }
    }

    open fun getGroupsWithoutRecommended(): List<UserGroup> {
        if (issues == null && projects == null) {
            // With no selection, this returns the full visibilityGroups list, which is already
            // filtered and paged.
            return visibilityGroups
        }
        val context = issues?.toIssuesContext() ?: projects.toProjectsContext()
        return getVisibilityOptionsProviderFactory().provider.getGroupsWithoutRecommended(context, prefix).applySkipAndTop().map { XodusDatabase.wrap(UserGroup::class.java, it.entity) }
    }

    open val visibilityUsers: List<User>
        get() {
            val users = getVisibilityOptionsProviderFactory().provider.let { provider ->
                val issues = issues
                when {
                    issues == null && projects == null -> {
                        return emptyList()
                    }
                    // A single issue takes this path only when projects is null; otherwise any
                    // issue list goes through a command context.
                    projects == null && issues!!.size == 1 -> {
                        // a single issue is used itself as the context container
                        val contextIssue = (issues.first().find() as Issue).xdEntity
                        // Sets the shared GapContext container before the provider call, as a side
                        // effect that outlives this getter.
                        GapContext.value.singleContainer = contextIssue.entity
                        provider.getSortedUsers(contextIssue, prefix)
                    }
                    else -> provider.getSortedUsers(issues?.toIssuesContext() ?: projects.toProjectsContext(), prefix)
                }
            }
            return users.applySkipAndTop().map { XodusDatabase.wrap(User::class.java, it.entity) }
        }

    override fun isAccessible(): Boolean = true

    /**
     * A skip that is null or not positive is ignored, and a null top keeps everything. For
     * example, with skip=2 and top=3 over ten items, the result is the third through fifth items.
     * A top of 0 yields an empty result, and a negative top makes take throw
     * IllegalArgumentException.
     */
    private fun <T> Iterable<T>.applySkipAndTop(): Iterable<T> {
        var result = this
        if (skip != null && skip!! > 0) {
            result = result.drop(skip!!)
        }
        if (top != null) {
            result = result.take(top!!)
        }
        return result
    }
}

/**
 * A command context whose selection is these issues.
 */
fun List<Issue>.toIssuesContext(): ICommandContext =
        contextFactory.createCommandContext(loggedInUser).also { context -> context.setSelectedIssues(map { it.find().xdEntity }) }

/**
 * A command context whose selection is these projects.
 */
fun List<Project>?.toProjectsContext(): ICommandContext =
        contextFactory.createCommandContext(loggedInUser).also { context -> context.setSelectedProjects(orEmpty().map { it.find().xdEntity }) }

/**
 * The groups whose name contains [prefix], ignoring case; a null or blank prefix keeps all.
 */
fun Iterable<XdUserGroup>.filterByPrefix(prefix: String?): List<XdUserGroup> =
        if (prefix.isNullOrBlank()) toList() else filter { it.name.contains(prefix, ignoreCase = true) }
