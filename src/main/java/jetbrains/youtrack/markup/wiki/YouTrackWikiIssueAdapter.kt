/*
 * Exposes an issue's ids, summary, resolution state and URL to the wiki renderer.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.wiki.WikiIssueAdapter
import jetbrains.youtrack.core.persistent.issue.XdIssue

class YouTrackWikiIssueAdapter(val issue: XdIssue) : WikiIssueAdapter {
    override val id: String
        get() = issue.xdId

    override val idReadable: String
        get() = issue.idReadable

    override val summary: String?
        get() = issue.summary

    /**
     * The flag is negated before it reaches XdIssue.getUrl, so absolute=true calls getUrl(false).
     */
    override fun getUrl(absolute: Boolean): String {
        return issue.getUrl(!absolute)
    }

    override val isResolved: Boolean
        get() = issue.isResolved
}
