/*
 * Persistent entity that attaches a widget embedding to an issue, owned through a parent link.
 */
package jetbrains.charisma.persistent.app

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent

class XdIssueWidgetEmbedding(entity: Entity) : XdAbstractWidgetEmbedding<XdIssue>(entity) {
  /**
   * The entity type is stored as IssueMarkdownEmbedding, so stored data uses that name rather than
   * the class name.
   */
  companion object : XdNaturalEntityType<XdIssueWidgetEmbedding>(
    "IssueMarkdownEmbedding", TransientStoreContainer)

  /**
   * This is the parent end of XdIssue.markdownEmbeddings.
   */
  override var targetEntity by xdParent(XdIssue::markdownEmbeddings)
}
