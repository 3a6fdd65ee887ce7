package jetbrains.charisma.event

import jetbrains.charisma.persistent.CommentReactionsFeedItem
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component

/**
 * The reactions a user's comments got: the user's readable comments with reactions, newest first, [skip] of them
 * left out and at most [top] given; with [skipOwn] the user's own reactions don't count.
 */
@Component("reactionsFeedProvider")
open class ReactionsFeedProvider {
    open fun loadReactionsFeed(user: XdUser, top: Int, skip: Int, skipOwn: Boolean): Sequence<CommentReactionsFeedItem> =
        XdIssueComment.query(XdIssueComment::author eq user).sortedBy(XdIssueComment::created, false).asSequence()
            .filter { !it.deleted && isAccessible(it) }
            .map { comment -> CommentReactionsFeedItem(comment, comment.reactions.toList().filter { !skipOwn || it.author != user }) }
            .filter { it.xdReactions.isNotEmpty() }
            .drop(skip)
            .take(top)
}
