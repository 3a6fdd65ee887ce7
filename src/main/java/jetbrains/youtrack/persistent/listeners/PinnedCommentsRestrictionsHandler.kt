/*
 * Base for comment change handlers that cap how many comments may be pinned, registered in the
 * AFTER group with priority Int.MAX_VALUE. Subclasses supply the error message id and the
 * per-comment rule, and both check paths throw a forbidden exception that carries the limit.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.workflow.configuration.EntityChangeHandler
import jetbrains.youtrack.api.workflow.configuration.HandlerGroup
import jetbrains.youtrack.core.persistent.XdComment
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import kotlinx.dnq.util.hasChanges

abstract class PinnedCommentsRestrictionsHandler<T : XdComment>(comment: T) : EntityChangeHandler<T>(comment, EntityChangeHandler.Priority(HandlerGroup.AFTER, Int.MAX_VALUE)) {
    companion object {
        /**
         * The limit is read once from a system property and defaults to 10; a non-numeric value
         * makes toInt throw when the companion is initialized.
         */
        val ALLOWED_PINNED_COMMENTS_NUMBER: Int = System.getProperty("jetbrains.youtrack.allowedPinnedCommentsNumber", "10").toInt()
    }

    abstract val errorMessageId: String

    fun checkAbilityPinByComment() {
        if (!canPinComment()) {
            throwConstraintException()
        }
    }

    fun checkAbilityPinByContainer(allPinnedComments: List<T>) {
        // This fails only when a pinned flag in the list changed and the list is over the limit.
        // For example, 11 pinned comments with a limit of 10 are rejected.
        if (allPinnedComments.any { it hasChanges XdComment::isPinned } && allPinnedComments.size > ALLOWED_PINNED_COMMENTS_NUMBER) {
            throw LocalizedForbiddenException(errorMessageId, ALLOWED_PINNED_COMMENTS_NUMBER)
        }
    }

    protected abstract fun canPinComment(): Boolean

    fun throwConstraintException() {
        throw LocalizedForbiddenException(errorMessageId, ALLOWED_PINNED_COMMENTS_NUMBER)
    }
}
