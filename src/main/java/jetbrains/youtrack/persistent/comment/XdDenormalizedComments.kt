/*
 * Keeps per-issue counters that split comments into three kinds: unsecured, restricted to the
 * jbTeam group alone, and other restricted comments, which are also linked individually.
 * recalculate clears this state and replays commentAdded over the non-deleted comments.
 * commentCount reads the counters and checks individual comments only when the user cannot see
 * them all.
 */
package jetbrains.youtrack.persistent.comment

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.XdComment
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.security.issueCommentSecurity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.roughSize
import kotlinx.dnq.query.size
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdParent

/**
 * The entity to keep track of different kinds of comments associated with the issue.
 */
class XdDenormalizedComments(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdDenormalizedComments>("CommentAccessClusters", TransientStoreContainer)

    var publicCommentCount: Int by xdIntProp()
    var jbteamCommentCount: Int by xdIntProp()
    var privateCommentCount: Int by xdIntProp()

    var issue: XdIssue by xdParent(XdIssue::denormalizedComments)
    /**
     * Holds the comments counted in privateCommentCount, so per-comment access checks touch only
     * these.
     */
    val privateComments: XdMutableQuery<XdIssueComment> by xdLink0_N(XdIssueComment, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Fully recalculates the comment counters from scratch.
     */
    fun recalculate() {
        /**
         * Everything is cleared before replaying commentAdded, which only increments; otherwise
         * comments would be counted twice.
         */
        publicCommentCount = 0
        jbteamCommentCount = 0
        privateCommentCount = 0
        privateComments.clear()
        issue.comments.filter { it.deleted ne true }.asSequence().forEach { commentAdded(it) }
    }

    /**
     * Accounts for a comment added to the issue.
     */
    fun commentAdded(comment: XdIssueComment) {
        // Each comment lands in exactly one bucket, so the counters sum to the number of comments
        // passed in.
        when {
            !comment.isSecured -> publicCommentCount++
            comment.isJbTeamComment() -> jbteamCommentCount++
            else -> {
                privateCommentCount++
                privateComments.add(comment)
            }
        }
    }

    /**
     * Number of comments visible to the logged-in user.
     */
    val commentCount: Int
        get() = when {
            // Users who cannot read others' comments see only their own, counted with roughSize.
            !issueCommentSecurity.canReadNotOwnComments(issue.project, loggedInUser) -> countOwnComments()
            // With no secured comments, no permission lookups are needed.
            jbteamCommentCount == 0 && privateCommentCount == 0 -> publicCommentCount
            // With 5 public, 2 jbteam and 3 private comments, this user sees 10.
            security.hasPermission(loggedInUser, Permission.READ_HIDDEN_STUFF, issue.project) ->
                publicCommentCount + jbteamCommentCount + privateCommentCount
            // jbTeam members see all jbteam comments, but each private one still goes through
            // isAccessible.
            loggedInUser.groups.contains(jbTeamLocator.jbTeam) ->
                publicCommentCount + jbteamCommentCount + countAccessiblePrivateComments()
            else -> publicCommentCount + countAccessiblePrivateComments()
        }

    private fun countOwnComments() = issue.comments.filter { it.author eq loggedInUser }.roughSize()

    private fun countAccessiblePrivateComments() =
        privateComments.asIterable().filter { security.isAccessible(it) }.size

    /**
     * Matches only when no single users are permitted and jbTeam is the one permitted group.
     */
    private fun XdComment.isJbTeamComment() =
        permittedUser.isEmpty() && permittedGroup.size() == 1 && permittedGroup.first() == jbTeamLocator.jbTeam
}
