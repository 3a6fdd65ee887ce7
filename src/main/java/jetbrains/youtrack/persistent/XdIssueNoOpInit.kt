/*
 * Issue initializer that leaves the issue unchanged, for callers that need one.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue

object XdIssueNoOpInit : (XdIssue) -> Unit {
    override fun invoke(issue: XdIssue) {
    }
}
