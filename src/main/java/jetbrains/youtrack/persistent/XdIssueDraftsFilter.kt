/*
 * Builds a search condition that matches issues of one fixed project that also have a non-null
 * draftOwner. The infix and joins the two tests, so an issue must pass both.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode
import kotlinx.dnq.query.and
import jetbrains.youtrack.core.persistent.issue.XdIssue

class XdIssueDraftsFilter(val project: XdProject) : (FilteringContext, XdIssue) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, issue: XdIssue) =
        filter.run { issue.project eq project } and filter.run { issue.draftOwner ne null }
}
