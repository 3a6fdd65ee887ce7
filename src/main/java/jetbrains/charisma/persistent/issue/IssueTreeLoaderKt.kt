/*
 * Narrows the issues matched by a sub-query within the provider's folder by applying the
 * provider's unresolved filter, the current user's permissions and sorting, each only when asked
 * for.
 */
@file:JvmName("IssueTreeLoaderKt")

package jetbrains.charisma.persistent.issue

import jetbrains.charisma.parser.parseResultUtil
import jetbrains.charisma.persistent.getIssueSearchParser
import jetbrains.charisma.persistent.getPermissions
import jetbrains.charisma.persistent.sortOrder.OrderedIssuesProvider
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

fun OrderedIssuesProvider<*>.getIssuesWithSubQuery(context: ISearchContext, secure: Boolean, sort: Boolean, subQuery: String): XdQuery<XdIssue> {
    val parseResult = getIssueSearchParser().parse(listOf(issueFolder), subQuery, context) as IssuesParseResult
    var issues: XdQuery<XdIssue> = parseResult.documents
    // The parse result can override the provider's unresolved-only setting; otherwise only issues
    // with no resolved value are kept.
    if (unresolvedOnly && !parseResult.shouldIgnoreUnresolvedSetting()) {
        issues = issues.query(XdIssue::resolved eq null)
    }
    if (secure) {
        issues = getPermissions().apply(context.currentUser, issues)
    }
    // Sorting is skipped when the parse result prefers relevance order for this folder, even if
    // sort is true.
    if (sort && !parseResult.shouldSortByRelevance(issueFolder)) {
        issues = parseResultUtil.sort(XdIssue, issues, parseResult)
    }
    return issues
}
