/*
 * Lets mention search cover issue comments: text is read from each comment, only comments not
 * flagged deleted are candidates, and matches are mapped back to their issues.
 */
package jetbrains.youtrack.persistent.filter

import jetbrains.charisma.parser.MentionsIssuesProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class CommentMentionsProvider : MentionsIssuesProvider<XdIssueComment>(XdIssueComment::text) {
    override fun getAllItemsQuery(): XdQuery<XdIssueComment> = XdIssueComment.query(XdIssueComment::deleted ne true)
    @Suppress("UNCHECKED_CAST")
    override fun toIssuesQuery(query: XdQuery<*>): XdQuery<*> = (query as XdQuery<XdIssueComment>).mapDistinct(XdIssueComment::issue)
    override fun isMentioned(issue: XdIssue, user: XdUser) = issue.comments.query(XdIssueComment::deleted ne true).flatMapDistinct(XdIssueComment::mentionedUsers).contains(user)
}
