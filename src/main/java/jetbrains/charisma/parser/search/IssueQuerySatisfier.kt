/*
 * Decides whether an issue matches a query string, given the folders that frame the search.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

interface IssueQuerySatisfier {
    fun makeIssueSatisfyQuery(issue: XdIssue, query: String, contextFolders: Iterable<XdIssueFolder>): Boolean
}
