/*
 * Returns a one-element list holding the issue description property and its database name, as an
 * issue text source for mention handling.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
class DescriptionMentionsSourceProvider : IssueMentionsSourceProvider {

    override fun getProperties(issue: XdIssue) =
            listOf(XdTextPropertyWrapper(XdIssue::description, XdIssue::description.getDBName()))
}
