/*
 * Declares a lookup of articles mentioned by an XdMentionsProvider, with the implementation
 * fetched from ServiceLocator bean "articlesMentionPlugin" on each read.
 */
package jetbrains.charisma.service

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.XdMentionsProvider

interface ArticlesMentionPlugin {
  fun getMentionedArticles(mentionsProvider: XdMentionsProvider): List<Entity>
}

val articlesMentionPlugin: ArticlesMentionPlugin
  get() = ServiceLocator.getBean("articlesMentionPlugin") as ArticlesMentionPlugin
