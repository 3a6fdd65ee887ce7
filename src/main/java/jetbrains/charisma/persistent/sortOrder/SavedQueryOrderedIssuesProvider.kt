/*
 * Lists the issues matched by a saved query's text by parsing that text. It then builds a request
 * that applies the unresolved filter, optional security checks and optional sorting.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.persistent.XdSavedQuery

open class SavedQueryOrderedIssuesProvider(savedQuery: XdSavedQuery, unresolvedOnly: Boolean) :
        OrderedIssuesProvider<XdSavedQuery>(savedQuery, unresolvedOnly) {
    /**
     * A saved query without text falls back to an empty query string.
     */
    override fun getQuery(): String = issueFolder.query ?: ""

    override fun getIssues(context: ISearchContext, secure: Boolean, sort: Boolean): Iterable<Entity> {
        val parseResult = issueSearchParser.parse(null, getQuery(), context) as IssuesParseResult
        val builder = requestBuilderFactory.newRequestBuilder(parseResult)
        builder.unresolvedOnly(unresolvedOnly)
        if (secure) {
            builder.secure()
        }
        // Sorting is skipped when the parse result calls for relevance order on this folder, even
        // if sorting was asked for.
        if (sort && !parseResult.shouldSortByRelevance(issueFolder)) {
            builder.sort()
        }
        return builder.issues().entityIterable
    }
}
