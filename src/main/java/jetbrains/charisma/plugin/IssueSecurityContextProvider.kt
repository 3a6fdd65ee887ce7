/*
 * Declares a lookup of the security context for an issue, which may return null.
 */
package jetbrains.charisma.plugin

import jetbrains.gap.resource.SecurityContext
import jetbrains.youtrack.core.persistent.issue.XdIssue

public interface IssueSecurityContextProvider {
    public fun getSecurityContext(issue: XdIssue): SecurityContext?
}
