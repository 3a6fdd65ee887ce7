/*
 * Contract for a named source of external links for an issue. accept tells whether the provider
 * applies, and each getter may return null.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue

interface ExternalIssueLinksProvider {
  val name: String

  fun accept(issue: XdIssue): Boolean

  fun getIssueUrl(issue: XdIssue): String?

  fun getIssueKey(issue: XdIssue): String?

  fun getCommentsUrl(issue: XdIssue): String?

  fun getCommentsKey(issue: XdIssue): String?

  fun getHistoryUrl(issue: XdIssue): String?

  fun getHistoryKey(issue: XdIssue): String?
}
