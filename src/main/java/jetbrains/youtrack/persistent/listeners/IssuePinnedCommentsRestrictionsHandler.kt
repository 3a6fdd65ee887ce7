/*
 * Enforces the pinned-comment limit when an issue comment changes. It builds on
 * PinnedCommentsRestrictionsHandler, calling its container and comment checks and overriding the
 * message id and the canPinComment rule.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.workflow.configuration.EntityChangeHandler
import jetbrains.youtrack.api.workflow.configuration.InvocationPolicy
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.pinnedComments
import kotlinx.dnq.util.hasChanges

class IssuePinnedCommentsRestrictionsHandler(comment: XdIssueComment) : PinnedCommentsRestrictionsHandler<XdIssueComment>(comment) {
    override val errorMessageId: String
        get() = "IssuePinnedCommentsRestrictionsListener.max_pinned_comments"

    override fun doInvoke(): EntityChangeHandler.InvocationResult {
        checkAbilityPinByContainer(entity.issue.pinnedComments)
        // A comment that is being deleted is unpinned rather than checked, so it does not stay
        // pinned after deletion.
        if (entity.hasChanges(XdIssueComment::deleted)) {
            entity.isPinned = false // unpin the deleted comment
        } else {
            checkAbilityPinByComment()
        }
        return EntityChangeHandler.InvocationResult(false, InvocationPolicy.DONT_INVOKE)
    }

    override fun canPinComment(): Boolean {
        // Returns true when the pin flag is untouched. Otherwise the issue's pinned comments must
        // number at most ALLOWED_PINNED_COMMENTS_NUMBER, so with a limit of L a count of L passes
        // and L+1 fails.
        return !entity.hasChanges(XdIssueComment::isPinned) ||
                (entity.hasChanges(XdIssueComment::isPinned) &&
                        entity.issue.pinnedComments.size <= ALLOWED_PINNED_COMMENTS_NUMBER)
    }
}
