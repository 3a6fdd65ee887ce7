package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

/**
 * With no state field in this module, an issue counts as resolved while it holds a resolved date.
 */
@Component("issueResolvedStatusProvider")
class IssueResolvedStatusProviderImpl : IssueResolvedStatusProvider {
    override fun isResolved(issue: XdIssue) = issue.resolved != null
}
