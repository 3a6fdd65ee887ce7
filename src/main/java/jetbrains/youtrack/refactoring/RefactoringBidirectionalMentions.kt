/*
 * Rebuilds reverse mention links from the forward ones. Each provider from the subclass query is
 * visited in batches. Every issue or article it mentions gets a link back to it, and then the
 * refactoring is marked applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlin.reflect.KProperty1

abstract class RefactoringBidirectionalMentions<T> : XdRefactoring() where T: XdEntity, T: XdMentionsProvider {
    abstract val mentionProviders: XdQuery<T>
    abstract val backwardArticleProperty: KProperty1<XdArticle, XdQuery<T>>
    abstract val backwardIssueProperty: KProperty1<XdIssue, XdQuery<T>>
    override fun apply() {
        // Only the property names are used, as raw link names for the low-level addLink calls.
        val issueLinkName = backwardIssueProperty.name
        val articleLinkName = backwardArticleProperty.name
        processInBatches(mentionProviders) {
            // For example, if issue A mentions issue B and article C, then B gains an
            // issueLinkName link to A and C gains an articleLinkName link to A.
            it.mentionedIssues.asSequence().forEach {xdIssue -> xdIssue.entity.addLink(issueLinkName, it.entity) }
            it.mentionedArticles.asSequence().forEach {xdArticle -> xdArticle.entity.addLink(articleLinkName, it.entity) }
        }
        markApplied()
    }
}
