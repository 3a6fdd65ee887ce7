/*
 * Embedding placed in an issue comment: wraps its persistent entity and exposes the owning comment
 * as a nullable, writable target.
 */
package jetbrains.charisma.persistent.app

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.BaseIssueComment
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.parent_many_wrapper

open class IssueCommentWidgetEmbedding : WidgetEmbedding<BaseIssueComment>() {
    override val xdEntity: XdIssueCommentWidgetEmbedding by entityDelegate()

    // The comment whose markdown embeddings contain this embedding
    override var targetEntity: BaseIssueComment? by nullableDelegate {
        // The target is derived from the comment side's markdownEmbeddings link rather than from a
        // field declared in this class.
        parent_many_wrapper(BaseIssueComment::class.java, BaseIssueComment::markdownEmbeddings)
    }
}
