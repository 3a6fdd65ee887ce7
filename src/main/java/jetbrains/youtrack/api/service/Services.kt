/*
 * Named lookups for two services: one finds an issue by id, and the other finds user groups by
 * query text or by their relation to a user and project.
 */
package jetbrains.youtrack.api.service

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The id may be null.
 */
interface IssueByIdProvider {
    /**
     * The issue with the given readable id ("PRJ-12") or database id, if any.
     */
    fun getIssueById(id: String?): XdIssue?
}

/**
 * The getter has no backing field, so each read repeats the bean lookup and the cast.
 */
val issueByIdProvider: IssueByIdProvider
    get() = ServiceLocator.getBean("issueByIdProvider") as IssueByIdProvider

interface UserGroupService {
    /**
     * Groups that match the query text, given as a sequence.
     */
    fun filterGroupsInPrefixTrees(query: String): Sequence<XdUserGroup>

    /**
     * The project may be null, and the result may be null when no group is chosen.
     */
    fun getMostRelatedGroup(project: XdProject?, user: XdUser): XdUserGroup?
}

/**
 * Looked up again on each read, the same as issueByIdProvider.
 */
val userGroupService: UserGroupService
    get() = ServiceLocator.getBean("userGroupService") as UserGroupService
