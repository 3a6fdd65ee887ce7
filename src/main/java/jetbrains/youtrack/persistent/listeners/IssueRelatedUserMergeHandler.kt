/*
 * Moves issue-side references off a user who is deleted or merged. On deletion, the reporter,
 * resolver, comment author and deleter, and attachment author are handed to the
 * XdDeletedUser.get() user, the user's drafts are deleted, and the user is dropped from notified
 * lists. A merge into a real user sends those references, drafts, votes and notification entries
 * to that user. A merge into the guest is handled the same way as a deletion.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.addVote
import jetbrains.youtrack.persistent.votedIssues
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import kotlinx.dnq.query.asIterable
import org.springframework.stereotype.Component

@Component
class IssueRelatedUserMergeHandler : UserMergeHandler {

    override val priority: Int = 10000


    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        reassignIssues(deleted, XdDeletedUser.get())
        reassignComments(deleted, XdDeletedUser.get())
        reassignAttachments(deleted, XdDeletedUser.get())
        deleteDraftsFor(deleted)
        reassignNotified(deleted)
    }

    override fun userMerged(from: XdUser, into: XdUser) {
        // A guest target is replaced by the XdDeletedUser.get() user, so issues, comments and
        // attachments are never assigned to the guest.
        val actualInto = if (into.isGuest) XdDeletedUser.get() else into
        reassignIssues(from, actualInto)
        reassignComments(from, actualInto)
        reassignAttachments(from, actualInto)
        if (into.isGuest) {
            deleteDraftsFor(from)
            reassignNotified(from)
        } else {
            // Each issue the source voted for gets a vote from the target through addVote.
            from.votedIssues.asSequence().forEach {
                it.addVote(into)
            }
            reassignDrafts(from, into)
            reassignNotified(from, into)
        }
    }

    private fun reassignComments(from: XdUser, into: XdUser) {
        XdIssueComment.query(XdIssueComment::author.eq(from))
                .asIterable()
                .forEach {
                    it.author = into
                }
        // Deletion markers move too, so a comment removed by the old user records the new one as
        // its remover.
        XdIssueComment.query(XdIssueComment::deletedBy eq from)
                .asIterable()
                .forEach {
                    it.deletedBy = into
                }
    }

    private fun reassignIssues(from: XdUser, into: XdUser) {
        XdIssue.query(XdIssue::reporter.eq(from))
                .asIterable()
                .forEach {
                    it.reporter = into
                }
        XdIssue.query(XdIssue::resolvedBy.eq(from))
                .asIterable()
                .forEach {
                    it.resolvedBy = into
                }
    }

    private fun reassignDrafts(from: XdUser, into: XdUser) {
        XdIssue.query(XdIssue::draftOwner.eq(from))
                .asIterable()
                .forEach {
                    it.draftOwner = into
                }
    }

    private fun deleteDraftsFor(user: XdUser) {
        // Every draft owned by the user is deleted, batch by batch, through
        // processInBatchesReducingSequence.
        XdIssue.query(XdIssue::draftOwner.eq(user)).processInBatchesReducingSequence { it.delete() }
    }

    private fun reassignAttachments(from: XdUser, into: XdUser) {
        XdIssueAttachment.query(XdIssueAttachment::author.eq(from))
                .asIterable()
                .forEach {
                    it.author = into
                }
    }

    /**
     * With into null, the user is only removed from each issue's notified users. With a target,
     * the target is added in the same pass; for example, an issue notifying A and B ends with B
     * and C when A is merged into C.
     */
    private fun reassignNotified(from: XdUser, into: XdUser? = null) {
        XdIssue.query(XdIssue::notifiedUsers.contains(from))
                .asSequence()
                .forEach { issue ->
                    issue.notifiedUsers -= from
                    if (into != null) {
                        issue.notifiedUsers.add(into)
                    }
                }

    }
}
