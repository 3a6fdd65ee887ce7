package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import org.springframework.stereotype.Component

/**
 * Assignees are values of user-typed custom fields, which this module does not hold: no issue has one, and no group
 * is an assignee group of a project.
 */
@Component("userFields")
class UserFieldsImpl : UserFields {
    override fun getIssueAssignees(issue: XdIssue): Iterable<XdUser> = emptyList()

    override fun getAssigneeGroups(project: XdProject): XdQuery<XdUserGroup> = XdUserGroup.emptyQuery()
}
