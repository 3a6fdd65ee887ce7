package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Tells whether an issue counts as resolved.
 */
interface IssueResolvedStatusProvider {
    fun isResolved(issue: XdIssue): Boolean
}
