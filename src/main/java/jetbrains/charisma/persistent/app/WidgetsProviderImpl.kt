/*
 * Every page kind's widget query scans all stored widgets and keeps those whose place name equals
 * a fixed string. The issue, article, project or user that is passed in does not narrow the
 * result, so every issue, for example, gets the same list.
 */
package jetbrains.charisma.persistent.app

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.youtrack.core.app.XdWidget
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/**
 * The widgets that installed apps show on a kind of page: those whose place is named after it ("ISSUE", "ARTICLE",
 * "PROJECT", "USER", "PAGE").
 */
@Component("widgetsProvider")
open class WidgetsProviderImpl : WidgetsProvider {
    /**
     * Reads all widgets on each call and wraps each as a WidgetView over its entity. The result is
     * copied to a list, so callers can iterate it more than once.
     */
    private fun widgetsAt(place: String): Iterable<WidgetView> =
        XdWidget.all().asSequence().filter { it.place.name == place }.map { XodusDatabase.wrap(WidgetView::class.java, it.entity) }.toList()

    override fun getIssueWidgets(issue: XdIssue) = widgetsAt("ISSUE")

    override fun getArticleWidgets(article: XdBaseArticle) = widgetsAt("ARTICLE")

    override fun getProjectWidgets(project: XdProject) = widgetsAt("PROJECT")

    override fun getUserWidgets(user: XdUser) = widgetsAt("USER")

    override fun getPageWidgets() = widgetsAt("PAGE")

    /**
     * Serves each widget list as a plain iterable value.
     */
    override val resourceFactory: ReadOnlyResourceFactory<DatabaseEntity, Iterable<WidgetView>> = IterableValueResourceFactory()
}
