/*
 * Builds ordered lists of user groups and users to offer as visibility choices for a project and
 * its documents. The group helpers merge the project's default and relevant visibility groups,
 * assignee groups and team with the user's own groups, narrow them by an optional name prefix, and
 * order them by per-project usage counts, with groups lacking a count placed last by name.
 * getSortedUsers lists users relevant to a document first, then prefix-search matches that pass a
 * permission check. Subclasses call these protected helpers, and the user defaults to the
 * logged-in one.
 */
package jetbrains.charisma.persistent.security

import java.util.SortedMap
import java.util.TreeMap

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.usages.userGroupUsagesCache
import jetbrains.charisma.plugin.userListPermissionFilter
import jetbrains.charisma.service.relevantUserService
import jetbrains.charisma.service.userFields
import jetbrains.charisma.service.userFilterService
import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.distinct
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.queryOf
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.toHashSet

abstract class AbstractVisibilityOptionsProvider(protected val queryEngine: YouTrackTransientQueryEngine, protected val user: XdUser = loggedInUser) {

    protected fun getRecommendedGroups(project: XdProject, prefix: String?): Iterable<XdUserGroup> {
        val relevantGroups = project.relevantVisibilityGroups
        // With no relevant groups nothing is recommended, even if the project has a default group.
        if (relevantGroups.isEmpty) {
            return listOf()
        }
        val recommendedGroups = (XdUserGroup.queryOf(project.defaultVisibilityGroup) + relevantGroups).distinct()
                .asIterable()
        return sortGroupsByRelevance(project, recommendedGroups.filterByPrefix(prefix))
    }

    /**
     * Without relevant groups there is no recommended list to exclude, so this falls back to the
     * full visibility list.
     */
    protected fun getGroupsWithoutRecommended(project: XdProject, prefix: String?): Iterable<XdUserGroup> = if (project.relevantVisibilityGroups.isEmpty) {
        getSortedGroupsForVisibility(project, prefix)
    } else {
        // The default group joins the recommended set so it is excluded here as well.
        val recommended = project.relevantVisibilityGroups.toHashSet()
        project.defaultVisibilityGroup?.let { recommended.add(it) }
        val userGroups = getUserGroups()
        if (prefix.isNullOrEmpty()) {
            // Without a prefix, only the user's groups that are not linked to any team project are
            // offered.
            sortGroupsByRelevance(project, userGroups.filter { it.teamProjects.isEmpty }.asIterable().filter { it !in recommended })
        } else {
            sortGroupsByRelevance(project, userGroups.asIterable().filter { it !in recommended }.filterByPrefix(prefix))
        }
    }

    protected fun getSortedGroupsForVisibility(project: XdProject?, prefix: String?): Iterable<XdUserGroup> {
        // A helpdesk project offers only its team, whatever the prefix.
        if (project != null && project.type == XdProjectType.HELPDESK) {
            return listOf(project.team)
        }

        val topGroups = getProjectGroups(project)
        val userOwnGroups = getUserGroups()

        // Without a prefix, project groups other than the all-users group keep query order and
        // come first, followed by the user's non-team groups in relevance order, and distinct
        // keeps each group's first position; with a prefix, both sources are merged and sorted by
        // relevance together.
        return if (prefix.isNullOrEmpty()) {
            (topGroups.exclude(xdAllUsersGroup).asIterable() + sortGroupsByRelevance(project, userOwnGroups.filter { it.teamProjects.isEmpty }.asIterable())).distinct()
        } else {
            val allGroups = (topGroups + userOwnGroups).distinct().asIterable()
            sortGroupsByRelevance(project, allGroups.filterByPrefix(prefix))
        }
    }

    protected fun getProjectGroups(project: XdProject?): XdQuery<XdUserGroup> = if (project == null) XdUserGroup.emptyQuery() else {
        // An empty queryOf() stands in when no default group is set, so the sums below still work.
        val defaultGroupQuery = project.defaultVisibilityGroup?.let { XdUserGroup.queryOf(it) } ?: XdUserGroup.queryOf()
        val relevantGroups = project.relevantVisibilityGroups
        if (relevantGroups.isEmpty) {
            // Without relevant groups, assignee groups and the project team fill the list.
            defaultGroupQuery + userFields.getAssigneeGroups(project) + project.team

        } else {
            defaultGroupQuery + relevantGroups
        }
    }

    protected fun getUserGroups(): XdQuery<XdUserGroup> {
        return user.userGroupsExcludingAllUserGroups
    }

    protected fun sortGroupsByName(groups: XdQuery<XdUserGroup>): Iterable<XdUserGroup> {
        return groups.sortedBy(XdUserGroup::name)
                .asIterable()

    }

    private fun sortGroupsByRelevance(project: XdProject?, groups: Iterable<XdUserGroup>): Iterable<XdUserGroup> {
        // TreeMap iterates keys in ascending order, so negated usages put the most used groups
        // first.
        val relevantGroups: SortedMap<Int, MutableList<XdUserGroup>> = TreeMap()
        val irrelevantGroups: SortedMap<String, XdUserGroup> = TreeMap()
        for (group in groups) {
            // The result is null when there is no project, its local id is null, or the cache
            // yields null, and such groups go to the name-ordered tail.
            val relevant = project?.entityId?.localId?.let { userGroupUsagesCache.getUsage(group, project) }
            if (relevant == null) {
                irrelevantGroups[group.name] = group
            } else {
                // groups with equal usage share a key so none is overwritten
                val key = -relevant
                // Ties keep their arrival order under the same key.
                relevantGroups.getOrPut(key) { mutableListOf() }.add(group)
            }
        }
        return relevantGroups.values.flatten() + irrelevantGroups.values
    }

    protected fun getSortedUsers(document: XdEntity, project: XdProject?, permission: Permission, prefix: String): Iterable<XdUser> {

        val relevantUsers = relevantUserService.getRelevantUsers(prefix, listOf(document))
        val sortedRelevant = relevantUsers.sortedBy { it.visibleName }

        // With an empty prefix, only the document's relevant users are returned.
        if (prefix.isEmpty()) {
            return userListPermissionFilter.filterUsers(sortedRelevant)
        }

        val guest = userService.guest
        // Relevant users are excluded so they do not appear twice, and the permission check
        // applies only when a project is given.
        val userFilter = { user: XdUser ->
            user != guest && !user.banned && user !in relevantUsers && (project == null || security.hasPermission(user, permission, project)) }

        val searchResult: Sequence<XdUser> = if (project == null) {
            userFilterService.searchInPrefixTree(prefix, userFilter)
        } else {
            userFilterService.searchInPrefixTree(prefix, listOf(project), userFilter)
        }

        // The sequence is lazy, so search results are pulled only as the permission filter
        // iterates.
        val users = sequence<XdUser> {
            yieldAll(sortedRelevant)
            yieldAll(searchResult)
        }
        return userListPermissionFilter.filterUsers(users.asIterable())
    }
}
