/*
 * Lets mention search cover issue descriptions: all issues are candidates, the query already
 * yields issues and passes through unchanged, and a user is mentioned when listed in the issue's
 * mentioned users.
 */
package jetbrains.youtrack.persistent.filter

import jetbrains.charisma.parser.MentionsIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import org.springframework.stereotype.Component

@Component
class IssueMentionsProvider : MentionsIssuesProvider<XdIssue>(XdIssue::description) {
    override fun getAllItemsQuery() = XdIssue.all()
    override fun toIssuesQuery(query: XdQuery<*>) = query
    override fun isMentioned(issue: XdIssue, user: XdUser) = user in issue.mentionedUsers
}
