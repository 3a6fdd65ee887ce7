/*
 * Reads the id of an external issue, which may be null.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue

internal object ExternalIssueId : (ExternalIssue) -> String? {

    override operator fun invoke(issue: ExternalIssue) = issue.id
}
