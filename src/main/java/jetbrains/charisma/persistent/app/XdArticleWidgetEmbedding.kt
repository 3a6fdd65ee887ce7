/*
 * Ties embeddings to articles. The target is the parent side of an article's markdownEmbeddings,
 * so each embedding is owned by one article.
 */
package jetbrains.charisma.persistent.app

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent

class XdArticleWidgetEmbedding(entity: Entity) : XdAbstractWidgetEmbedding<XdBaseArticle>(entity) {
  companion object : XdNaturalEntityType<XdArticleWidgetEmbedding>("ArticleMarkdownEmbedding", TransientStoreContainer)

  override var targetEntity: XdBaseArticle by xdParent(XdBaseArticle::markdownEmbeddings)
}
