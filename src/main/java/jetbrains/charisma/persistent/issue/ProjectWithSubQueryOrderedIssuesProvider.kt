/*
 * A project issue provider narrowed by an extra sub-query. Its query text is the project's own
 * query joined with the sub-query, and its issues are the entity iterable that
 * getIssuesWithSubQuery returns for the same context, security and sort flags.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.sortOrder.ProjectOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.joinQueries
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.issue.XdProject

class ProjectWithSubQueryOrderedIssuesProvider(val subQuery: String, project : XdProject, unresolvedOnly: Boolean) : ProjectOrderedIssuesProvider(project, unresolvedOnly), IssueFolderWithSubQuery {

    override fun getQuery() : String {
        return joinQueries(super.getQuery(), subQuery)
    }

    override fun getIssues(context: ISearchContext, secure: Boolean, sort: Boolean): Iterable<Entity> {
        return getIssuesWithSubQuery(context, secure, sort, subQuery).entityIterable
    }
}
