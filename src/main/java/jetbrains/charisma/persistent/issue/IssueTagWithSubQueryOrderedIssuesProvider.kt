/*
 * Lists an issue tag's issues narrowed by an extra query, combining the tag's own query with
 * `subQuery`.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.sortOrder.IssueTagOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.joinQueries
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.persistent.XdIssueTag

class IssueTagWithSubQueryOrderedIssuesProvider(val subQuery: String, tag : XdIssueTag, unresolvedOnly: Boolean) : IssueTagOrderedIssuesProvider(tag, unresolvedOnly), IssueFolderWithSubQuery {

    override fun getQuery(): String = joinQueries(super.getQuery(), subQuery)

    override fun getIssues(context: ISearchContext, secure: Boolean, sort: Boolean): Iterable<Entity> =
        getIssuesWithSubQuery(context, secure, sort, subQuery).entityIterable
}
