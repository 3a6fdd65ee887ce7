package jetbrains.youtrack.api.parser

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery

interface IssuesParseResult : IParseResult<XdIssue> {
    /**
     * The selected issues with the ids of the projects the query names positively ("in: ABC").
     */
    val issuesAndPositiveProjects: Pair<XdQuery<XdIssue>, Set<EntityId>>

    /**
     * Projects the query excludes.
     */
    val privateProjects: Iterable<XdProject>

    /**
     * True when the query names no sort and searches text, so the results go by relevance.
     */
    fun shouldSortByRelevance(folder: XdIssueFolder?): Boolean

    fun hasExplicitSort(folder: XdIssueFolder?, includeFolderSort: Boolean): Boolean

    /**
     * True when the query names the resolved state itself, so the "unresolved only" setting does not apply.
     */
    fun shouldIgnoreUnresolvedSetting(): Boolean
}
