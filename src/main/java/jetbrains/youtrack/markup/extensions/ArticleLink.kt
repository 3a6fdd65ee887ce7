/*
 * Builds a link to an article entity: the URL and visible title are fixed at construction, while
 * the access check runs lazily through a security service fetched from the service locator.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.charisma.service.locationService
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.security.XdEntitySecurityService

class ArticleLink(entity: XdArticle) : ParametrizedEntityLink<XdArticle>(entity) {
    private val articleSecurityService: XdEntitySecurityService<XdArticle>
        get() = ServiceLocator.getBean("articleSecurityService") as XdEntitySecurityService<XdArticle>

    override val accessible: Boolean by lazy {
        articleSecurityService.isAccessible(entity)
    }

    override val navigable: Boolean by lazy {
        accessible
    }

    override val attributesMap: Map<String, String>
        get() = mapOf(
                "href" to destination,
                "title" to entity.summary.toString(),
                "data-article-id" to entity.entity.toIdString()
        )

    init {
        // Whether the URL is absolute is read from the current markdown processing context during
        // construction, so that context must be set up before an ArticleLink is created.
        destination = getUrl(entity, markdownProcessingContext.absoluteUrls)
        title = entity.idReadable;
    }

    /**
     * With absolutePath P, contextPath "yt" and idReadable "A-1", the absolute branch yields
     * "P/yt/articles/A-1"; with an empty contextPath it yields "P/articles/A-1" without a second
     * slash.
     */
    private fun getUrl(article: XdArticle, absolute: Boolean): String {
        val relativeUrl = "/articles/${article.idReadable}"
        return if (absolute) {
            if (locationService.contextPath.isEmpty()) locationService.absolutePath + relativeUrl
            else "${locationService.absolutePath}/${locationService.contextPath}$relativeUrl"
        } else locationService.contextPath + relativeUrl
    }
}
