/*
 * Reads the URL of an external issue, which may be null.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue

internal object ExternalIssueUrl : (ExternalIssue) -> String? {

    override operator fun invoke(issue: ExternalIssue) = issue.url
}
