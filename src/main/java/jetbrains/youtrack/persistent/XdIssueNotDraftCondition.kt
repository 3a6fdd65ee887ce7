/*
 * Predicate that is true only for issues whose isDraft is false.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue

object XdIssueNotDraftCondition : (XdIssue) -> Boolean {
    override fun invoke(issue: XdIssue) = !issue.isDraft
}
