package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.XdQuery

val userFields: UserFields
    get() = ServiceLocator.getBean("userFields") as UserFields

/**
 * The user-typed fields that assign an issue: who is assigned, and which groups may be assigned in a project.
 */
interface UserFields {
    fun getIssueAssignees(issue: XdIssue): Iterable<XdUser>

    fun getAssigneeGroups(project: XdProject): XdQuery<XdUserGroup>
}
