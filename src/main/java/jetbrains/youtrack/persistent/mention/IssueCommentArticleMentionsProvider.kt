/*
 * Sets up the inherited IssueCommentMentionsProvider for article targets. Articles mentioned in an
 * issue comment go into that comment's mentionedArticles collection, and XdArticle is the target
 * entity type. It is also a rename handler typed on issue, comment and article.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.parser.mention.ProjectDocumentMentionRenameHandler
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdMutableQuery
import org.springframework.stereotype.Component
import kotlin.reflect.KProperty1

@JvmDefaultWithoutCompatibility
@Component
open class IssueCommentArticleMentionsProvider : IssueCommentMentionsProvider<XdArticle>(), ProjectDocumentMentionRenameHandler<XdIssue, XdIssueComment, XdArticle> {

    override val mentionedProperty: KProperty1<XdIssueComment, XdMutableQuery<XdArticle>> get() = XdIssueComment::mentionedArticles

    override val targetType: XdEntityType<XdArticle> get() = XdArticle.Companion

}
