/*
 * Configures the bidirectional-mention refactoring for issue comments: which comments to scan, and
 * which article and issue properties record the comments that mention them.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import kotlin.reflect.KProperty1
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter

class RefactoringBidirectionalIssueCommentMentions : RefactoringBidirectionalMentions<XdIssueComment>() {

    /**
     * A new query is built on each access; comments on deleted issues are skipped, as are comments
     * mentioning neither an issue nor an article.
     */
    override val mentionProviders: XdQuery<XdIssueComment>
        get() = XdIssueComment.filter { comment ->
            (comment.issue.deleted eq false) and (comment.mentionedIssues.isNotEmpty or comment.mentionedArticles.isNotEmpty)
        }

    override val backwardArticleProperty: KProperty1<XdArticle, XdMutableQuery<XdIssueComment>> =
            XdArticle::mentionedInIssueComments

    override val backwardIssueProperty: KProperty1<XdIssue, XdMutableQuery<XdIssueComment>> =
            XdIssue::mentionedInIssueComments
}
