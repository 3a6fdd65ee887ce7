/*
 * A Spring component that sets up the inherited IssueMentionsProvider for article targets. It
 * supplies three things: the injected text source providers, the issue's mentionedArticles
 * collection as the place mentions are kept, and XdArticle as the target entity type.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.parser.mention.ProjectDocumentMentionRenameHandler
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdMutableQuery
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import kotlin.reflect.KProperty1

@JvmDefaultWithoutCompatibility
@Component
open class IssueArticleMentionsProvider : IssueMentionsProvider<XdArticle>(), ProjectDocumentMentionRenameHandler<XdIssue, XdIssue, XdArticle> {
    /**
     * Spring injects every IssueMentionsSourceProvider bean, for example the description provider.
     */
    @Autowired
    override lateinit var propertyProviders: List<IssueMentionsSourceProvider>

    override val mentionedProperty: KProperty1<XdIssue, XdMutableQuery<XdArticle>> get() = XdIssue::mentionedArticles

    override val targetType: XdEntityType<XdArticle> get() = XdArticle.Companion
}
