/*
 * Adds extension properties that give issues, articles and issue comments each a mutable, possibly
 * empty set of child widget embeddings, tied back through each embedding's targetEntity parent
 * link.
 */
package jetbrains.charisma.persistent.app

import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdBaseIssueComment

import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.xdChildren0_N

/**
 * Declared as children, so each embedding is owned by one issue.
 */
val XdIssue.markdownEmbeddings: XdMutableQuery<XdIssueWidgetEmbedding> by xdChildren0_N(XdIssueWidgetEmbedding::targetEntity)

val XdBaseArticle.markdownEmbeddings: XdMutableQuery<XdArticleWidgetEmbedding> by xdChildren0_N(XdArticleWidgetEmbedding::targetEntity)

val XdBaseIssueComment.markdownEmbeddings: XdMutableQuery<XdIssueCommentWidgetEmbedding> by xdChildren0_N(XdIssueCommentWidgetEmbedding::targetEntity)
