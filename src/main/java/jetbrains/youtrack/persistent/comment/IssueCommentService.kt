/*
 * Reads and maintains an issue's comment count, preferring the denormalized record when one
 * exists. Otherwise reads fall back to a security-filtered query and updates to a live counter.
 */
package jetbrains.youtrack.persistent.comment

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.security.issueCommentSecurity
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.roughSize
import kotlinx.dnq.query.size

/**
 * service that provides count of comments denormalized into issue
 */
val XdIssue.commentsCount: Int
  get() = denormalizedComments?.commentCount ?: issueCommentSecurity.filterOptimizedByUserGroups(
    comments, loggedInUser
  ).roughSize()

/**
 * update number of comments in denormalized counter
 */
fun XdIssue.updateCommentsCount() {
  val denormalizedComments = denormalizedComments
  if (denormalizedComments != null) {
    denormalizedComments.recalculate()
  } else {
    // Without a denormalized record, recounts the comments whose deleted flag is not true.
    liveCommentsCount = comments.filter { it.deleted ne true }.size()
  }
}

/**
 * increment counter of comments
 */
fun XdIssue.onCommentAdded(comment: XdIssueComment) {
  denormalizedComments?.commentAdded(comment)
  // The live counter is incremented even when a denormalized record also registered the comment.
  liveCommentsCount++
}
