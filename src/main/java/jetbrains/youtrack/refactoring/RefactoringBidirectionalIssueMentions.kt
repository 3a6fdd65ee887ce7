/*
 * Rebuilds reverse mention links for issues. It binds the generic mention refactoring to issues
 * and names the issue and article properties that receive the link back to the mentioning issue.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.filter

class RefactoringBidirectionalIssueMentions : RefactoringBidirectionalMentions<XdIssue>() {
    override val backwardArticleProperty = XdArticle::mentionedInIssues
    override val backwardIssueProperty = XdIssue::mentionedInIssues
    /**
     * Only issues that are not deleted, are not drafts, and mention at least one issue or article
     * are visited.
     */
    override val mentionProviders get() = XdIssue.filter {
        (it.deleted eq false) and (it.draftOwner eq null) and
        (
                isNotEmpty(it.mentionedIssues) or isNotEmpty(it.mentionedArticles)
        )
    }
}
