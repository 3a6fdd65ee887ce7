package jetbrains.charisma.persistent.security

import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

/**
 * The users and groups an issue's visibility may be limited to, for one issue or for the issues and projects of
 * a command, filtered by a name prefix.
 */
interface IssueVisibilityOptionsProvider {
    fun getSortedUsers(issue: XdIssue, prefix: String?): Iterable<XdUser>

    fun getSortedUsers(ctx: ICommandContext, prefix: String?): Iterable<XdUser>

    fun getSortedGroups(context: ICommandContext, prefix: String?): Iterable<XdUserGroup>

    fun getAllGroups(context: ICommandContext): Iterable<XdUserGroup>

    fun getRecommendedGroups(context: ICommandContext, prefix: String?): Iterable<XdUserGroup>

    fun getGroupsWithoutRecommended(context: ICommandContext, prefix: String?): Iterable<XdUserGroup>
}
