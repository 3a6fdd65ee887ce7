/*
 * Embedding placed in an issue: wraps its persistent entity and exposes the owning issue as a
 * nullable, writable target.
 */
package jetbrains.charisma.persistent.app

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.gaprest.db.helpers.parent_many_wrapper

open class IssueWidgetEmbedding : WidgetEmbedding<Issue>() {
    override val xdEntity: XdIssueWidgetEmbedding by entityDelegate()

    // The issue whose markdown embeddings contain this embedding
    override var targetEntity: Issue? by nullableDelegate {
        // The issue is found through its markdownEmbeddings link, not through a field declared
        // here.
        parent_many_wrapper(Issue::class.java, Issue::markdownEmbeddings)
    }
}
