/*
 * Reads the key of an external issue, which may be null.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue

internal object ExternalIssueKey : (ExternalIssue) -> String? {

    override operator fun invoke(issue: ExternalIssue) = issue.key
}
