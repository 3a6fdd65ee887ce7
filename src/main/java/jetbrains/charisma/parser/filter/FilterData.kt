/*
 * Parses an issue search query for a user, optionally scoped to a folder, and turns the result
 * into an issue query. Parsing runs once at construction, with a search context built for the
 * user, and its errors are exposed through parseErrors. getIssues then builds a request from that
 * stored result. The create factory trims the query and drops a folder the owner cannot read
 * before constructing.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.parser.ParseError
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import kotlinx.dnq.query.XdQuery
import java.io.Serializable

class FilterData(private var folder: XdIssueFolder?, private val query: String?, private var user: XdUser) : Serializable {

    val context: ISearchContext = contextFactory.createSearchContext(user)

    /**
     * A null folder gives an empty folder list, so the query is parsed with no folder scope.
     */
    val filter: IssuesParseResult = issueSearchParser.parse(listOfNotNull(folder), query, context)

    val parseErrors: Iterable<ParseError>?
        get() = filter.parseErrors

    fun getIssues(secured: Boolean, sorted: Boolean, unresolvedOnly: Boolean): XdQuery<XdIssue> {
        val requestBuilder = requestBuilderFactory.newRequestBuilder(filter)
        // secure() is applied before unresolvedOnly, so the restriction goes onto whichever
        // builder is used.
        val builder = if (secured) requestBuilder.secure() else requestBuilder
        builder.unresolvedOnly(unresolvedOnly)

        val query: XdQuery<XdIssue>
        // relevance ordering takes precedence over the explicit sort
        val srt = sorted && !canBeSortedByRelevance()
        // For example, with sorted true and canBeSortedByRelevance true, srt is false and the
        // query comes back without the explicit sort().
        if (srt) {
            query = builder.sort().issues()
        } else {
            query = builder.issues()
        }
        return query
    }

    fun canBeSortedByRelevance(): Boolean {
        return filter.shouldSortByRelevance(folder)
    }

    companion object {

        fun create(query: String?, folder: XdIssueFolder?, owner: XdUser): FilterData {
            // Surrounding whitespace is removed before parsing; a null query stays null.
            val fixedQuery = query?.trim()
            // A folder the owner lacks READ_BASIC access to is dropped, so the filter runs without
            // that scope instead of failing.
            val fixedFolder = if (folder == null || !isAccessible(folder, Operation.READ_BASIC, owner)) {
                null
            } else {
                folder
            }
            return FilterData(fixedFolder, fixedQuery, owner)
        }
    }
}
