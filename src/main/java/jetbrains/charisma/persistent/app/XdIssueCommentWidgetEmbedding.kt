/*
 * Persistent entity that ties a widget embedding to the issue comment owning it, through a parent
 * link.
 */
package jetbrains.charisma.persistent.app

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.persistent.XdBaseIssueComment
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent

class XdIssueCommentWidgetEmbedding(entity: Entity) : XdAbstractWidgetEmbedding<XdBaseIssueComment>(entity) {
  /**
   * The stored entity type name is IssueCommentMarkdownEmbedding, not the class name.
   */
  companion object : XdNaturalEntityType<XdIssueCommentWidgetEmbedding>("IssueCommentMarkdownEmbedding", TransientStoreContainer)

  /**
   * This is the parent end of the comment's markdownEmbeddings children.
   */
  override var targetEntity by xdParent(XdBaseIssueComment::markdownEmbeddings)
}
