package jetbrains.youtrack.api.vcs

import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Links commit hashes in an issue's text to the version control changes of its project.
 */
interface IssueVcsChangesLinksProvider {
    fun hasProcessor(issue: XdIssue): Boolean

    fun hasAccessibleProcessor(issue: XdIssue): Boolean

    /**
     * The link to the change with the given hash, or null when it is unknown or not visible.
     */
    fun createLink(sha: String, issue: XdIssue): String?
}
