/*
 * Narrows a saved query's ordered issues with an extra sub-query. The reported query joins the
 * saved query's text with the sub-query. Issue lookup delegates to getIssuesWithSubQuery with the
 * same sub-query, so both use the same filter.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.sortOrder.SavedQueryOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.joinQueries
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.persistent.XdSavedQuery

class SavedQueryWithSubQueryOrderedIssuesProvider(val subQuery: String, savedQuery: XdSavedQuery, unresolvedOnly: Boolean) : SavedQueryOrderedIssuesProvider(savedQuery, unresolvedOnly), IssueFolderWithSubQuery {

    override fun getQuery(): String = joinQueries(super.getQuery(), subQuery)

    override fun getIssues(context: ISearchContext, secure: Boolean, sort: Boolean): Iterable<Entity> =
            getIssuesWithSubQuery(context, secure, sort, subQuery).entityIterable

}
