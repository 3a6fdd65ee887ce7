/*
 * Declares how widget views are obtained for an issue, article, project or user, or for the page
 * alone, plus a read-only resource factory that maps a database entity to its widget views.
 */
package jetbrains.charisma.persistent.app

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.spring.runtime.ServiceLocator

interface WidgetsProvider {

  fun getIssueWidgets(issue: XdIssue): Iterable<WidgetView>

  fun getArticleWidgets(article: XdBaseArticle): Iterable<WidgetView>

  fun getProjectWidgets(project: XdProject): Iterable<WidgetView>

  fun getUserWidgets(user: XdUser): Iterable<WidgetView>

  fun getPageWidgets(): Iterable<WidgetView>

  val resourceFactory: ReadOnlyResourceFactory<DatabaseEntity, Iterable<WidgetView>>
}

/**
 * The getter has no backing field, so each read asks the service locator again, and a bean of
 * another type fails the cast.
 */
val widgetsProvider: WidgetsProvider get() = ServiceLocator.getBean("widgetsProvider") as WidgetsProvider
