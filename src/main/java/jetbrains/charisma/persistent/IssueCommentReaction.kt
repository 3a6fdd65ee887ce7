/*
 * Reaction placed on an issue comment, exposing its typed persistent entity and a nullable
 * back-link to the owning comment.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.parent_many_wrapper
import jetbrains.youtrack.persistent.XdIssueCommentReaction

import kotlinx.dnq.toXd

open class IssueCommentReaction : Reaction() {

    /**
     * Rebuilds the typed wrapper from the generic entity on every read.
     */
    override val xdEntity: XdIssueCommentReaction get() = entity.toXd()

    // Parent comment, resolved through the comment's reactions collection
    var comment: IssueComment? by nullableDelegate {
        parent_many_wrapper(IssueComment::class.java, IssueComment::reactions)
    }
}
