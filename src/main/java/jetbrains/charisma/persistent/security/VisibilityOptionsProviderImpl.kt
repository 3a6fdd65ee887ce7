/*
 * Builds the ordered lists of users and user groups offered as visibility choices, either for one
 * container entity or for the projects selected in a context. User lists put relevant users first,
 * sorted by visible name. When a prefix was typed, prefix-tree matches that pass guest, ban,
 * exclusion and read-permission checks follow them, and every user list ends by passing through
 * userListPermissionFilter. Group lists combine project assignee groups and project teams with the
 * groups of the user given at construction. They are ordered either by recorded usage in the
 * project or by name, and relevance ordering reads usage data from the current persistent session.
 */
package jetbrains.charisma.persistent.security

import java.util.ArrayList
import java.util.TreeMap

import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.size
import jetbrains.charisma.persistent.currentUser
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.queries.usages.UserGroupsUsagesHandler
import jetbrains.charisma.plugin.userListPermissionFilter
import jetbrains.charisma.service.relevantUserService
import jetbrains.charisma.service.userFields
import jetbrains.charisma.service.userFilterService
import jetbrains.charisma.service.userService
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.SortByProperty
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.ring.RingTeamApi
import jetbrains.youtrack.core.persistent.UserGroupRootImpl
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.security.securityService

import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence

/**
 * The user default is evaluated when the provider is constructed, so group lists reflect whoever
 * was current at that moment rather than at call time.
 */
class VisibilityOptionsProviderImpl(private val teamProvider: RingTeamApi,
                                    private val queryEngine: YouTrackTransientQueryEngine,
                                    private val user: Entity = currentUser.get()) : XdVisibilityOptionsProvider {

    override fun getSortedUsersForVisibility(container: XdEntity, prefix: String?): Iterable<XdUser> =
        getSortedUsersForVisibility(container, prefix, null)

    /**
     * Public callers pass a null exclude; when exclude is non-null, it removes users by entity id
     * both from the relevant list and from the prefix-tree matches.
     */
    private fun getSortedUsersForVisibility(container: XdEntity,
                                            prefix: String?,
                                            exclude: EntityIdSet?): Iterable<XdUser> {
        // A null prefix becomes the empty string, and, for example, "  Ann " becomes "ann".
        val trimmedLowCasePrefix = prefix?.trim()?.toLowerCase() ?: ""

        val relevantUsers = relevantUserService.getRelevantUsers(trimmedLowCasePrefix, listOf(container))
        // Removal goes through the iterator so the relevant list is filtered in place while it is
        // walked; the filtered list is also what the later predicate checks membership against.
        exclude?.let {
            val itr = relevantUsers.iterator()
            while (itr.hasNext()) {
                val user = itr.next()
                if (it.contains(user.entityId)) {
                    itr.remove()
                }
            }
        }

        // Proceed only if user manually entered something
        val sortedRelevant = relevantUsers.sortedBy { it.visibleName }
        // With no typed prefix, only the sorted relevant users are returned, without any
        // prefix-tree search.
        if (trimmedLowCasePrefix.isEmpty()) {
            return userListPermissionFilter.filterUsers(sortedRelevant)
        }

        // If either the read permission or the project is null, the per-user permission check
        // below is skipped and every other condition still applies.
        val permission = securityService.getReadPermission(container)
        val project = securityService.extractProject(container)
        // The predicate rejects users already in the relevant list, so the concatenated result
        // holds no user twice.
        val searchResult = userFilterService
                .searchInPrefixTree(trimmedLowCasePrefix) { user ->
                    (!user.isGuest) &&
                            (!user.banned) &&
                            !(user in relevantUsers) &&
                            (exclude == null || !exclude.contains(user.entityId)) &&
                            (permission == null || project == null || user.hasPermissionInProject(permission, project))
                }
        // The sequence is lazy: relevant users come first, then the search matches in the order
        // the search returns them.
        return sequence {
            yieldAll(sortedRelevant)
            yieldAll(searchResult.asQuery(XdUser).asSequence())
         }.asIterable().let { users -> userListPermissionFilter.filterUsers(users) }
    }

    /**
     * The permission condition does not depend on the user, so it admits either every non-guest
     * match or none of them.
     */
    override fun getSortedUsersForVisibility(ctx: IContext, prefix: String?): Iterable<XdUser> {
        val guest = userService.guest.toXd<XdUser>()

        val searchResult = userFilterService
            .searchInPrefixTree((prefix?.trim()?.toLowerCase() ?: "")) { user ->
                (user != guest) && ctx.hasPermissionForSelectedIssuesProjects(Permission.READ_ISSUE)
            }
        return searchResult
            .asQuery(XdUser)
            .asIterable()
            .let { users -> userListPermissionFilter.filterUsers(users) }
    }   

    /**
     * Groups from all selected projects are merged with the user's own groups, and distinct drops
     * repeats by equality; a null context yields an empty list.
     */
    fun getAllGroupsForVisibility(context: IContext?): Iterable<Entity> {
        if (context == null) {
            return emptyList()
        }
        val destination = context.selectedProjects.flatMapTo(ArrayList<Entity>()) { getProjectGroups(it) }
        return (destination + getUserGroups()).distinct()
    }

    override fun getSortedGroupsForVisibility(context: IContext?, prefix: String?): Iterable<Entity> {
        if (context == null) {
            return emptyList()
        }
        val projects = context.getSelectedProjects()
        if (projects.isEmpty()) {
            return emptyList()
        }
        // One project gets usage-based ordering for that project, while several projects fall back
        // to name ordering of the user's groups.
        if (projects.size == 1) {
            return getSortedGroupsForVisibility(projects.first(), prefix)
        }
        return getSortedGroupsForVisibility(projects, prefix)
    }

    private fun getSortedGroupsForVisibility(project: Entity?, prefix: String?): Iterable<Entity> {
        val topGroups = getProjectGroups(project) // Assignee groups and project team
        val userOwnGroups = getUserGroups()       // User groups

        return when {
            // Without a prefix, the project's groups, minus the All users group, come before the
            // user's own non-team groups, which are ordered by relevance.
            prefix.isNullOrEmpty() -> QueryOperations.distinct(QueryOperations.concat(
                    QueryOperations.exclude(topGroups, UserGroupRootImpl.getAllUsersGroupSequence()), // exclude 'All users' (not relevant)
                    teamProvider.excludeTeamGroups(userOwnGroups)
                        .sortGroupsByRelevance(project)
                    ))
            else -> {
                // With a prefix, neither the All users group nor team groups are excluded; the
                // merged set is filtered and then ordered by relevance as a whole.
                val inCommon = (topGroups + userOwnGroups).distinct()
                inCommon.filterByPrefix(prefix).sortGroupsByRelevance(project)
            }
        }
    }

    private fun getSortedGroupsForVisibility(projects: Iterable<Entity>, prefix: String?): Iterable<Entity> {
        val assigneeGroups = projects.flatMapTo(ArrayList<Entity>()) { getProjectGroups(it) }
        val userGroups = getUserGroups()

        return when {
            // Assignee groups keep their project order and are not sorted; only the user's
            // non-team groups are sorted by name.
            prefix.isNullOrEmpty() -> QueryOperations.distinct(QueryOperations.concat(assigneeGroups,
                teamProvider.excludeTeamGroups(userGroups).sortGroupsByName()))
            else -> (assigneeGroups + userGroups).filterByPrefix(prefix)
        }
    }

    /**
     * A null project yields an empty query instead of null.
     */
    private fun getProjectGroups(project: Entity?): Iterable<Entity> = project?.let {
        QueryOperations.concat(userFields.getAssigneeGroups(it),
                teamProvider.getProjectTeamAsQuery(it))
    } ?: QueryOperations.empty(XdProject.entityType)

    private fun getUserGroups(): Iterable<Entity> = user.toXd<XdUser>().userGroupsExcludingAllUserGroups.entityIterable

    /**
     * Sorts the groups by their name property through a UserGroup query.
     */
    private fun Iterable<Entity>.sortGroupsByName(): TreeKeepingEntityIterable =
        QueryOperations.query(this, "UserGroup", SortByProperty(null, "name", true) as NodeBase)

    private fun Iterable<Entity>.sortGroupsByRelevance(project: Entity?): Iterable<Entity> {
        val usages = UserGroupsUsagesHandler.get(DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction, queryEngine)

        // Usage counts are negated so the ascending map yields higher usage first: counts 5 and 2
        // become keys -5 and -2, so the group used 5 times leads. Groups with equal counts share
        // one list in encounter order.
        val relevantGroups = TreeMap<Long, MutableList<Entity>>() // Sorted map (Long value is negative)
        val irrelevantGroups = TreeMap<String, Entity>() // Sorted map by name

        for (group: Entity in this) {
            val groupId = group.id.localId
            val projectId = project?.id?.localId
            // When no project is given, relevance stays null and every group is ordered by name.
            val relevant = projectId?.let { usages.get(groupId, it) }
            if (relevant == null) {
                // Keyed by name, groups that share a name collapse to the last one seen.
                irrelevantGroups[group.getProperty("name") as String] = group
            } else {
                relevantGroups.getOrPut(-relevant) { ArrayList() }.add(group)
            }
        }
        // Relevant groups come first in descending usage, followed by the remaining groups in name
        // order.
        return relevantGroups.values.flatten() + irrelevantGroups.values
    }
}
