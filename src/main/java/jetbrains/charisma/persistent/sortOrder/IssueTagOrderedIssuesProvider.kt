package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.persistent.XdIssueTag

/**
 * The issues of a tag, for the tag's custom order.
 */
open class IssueTagOrderedIssuesProvider(tag: XdIssueTag, unresolvedOnly: Boolean) :
        OrderedIssuesProvider<XdIssueTag>(tag, unresolvedOnly) {

    override fun getIssues(context: ISearchContext, secure: Boolean, sort: Boolean): Iterable<Entity> =
            applyFiltering(issueFolder.issues, sort, context, secure)

    override fun getQuery(): String = queryBuilderProvider.createBuilder().appendTag(issueFolder).toQuery()
}

/**
 * A query that finds what both queries find; a blank one adds nothing.
 */
fun joinQueries(query: String, subQuery: String): String =
        listOf(query, subQuery).filter { it.isNotBlank() }.joinToString(" and ") { "($it)" }
