package jetbrains.youtrack.persistent.mention

import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdBaseIssueComment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges

/**
 * Keeps the mentions of a comment in step with its text: they are found again whenever the text is set or changed,
 * and the mentions of the comment's issue are found again after them.
 */
abstract class AbstractMentionsListener<T : XdBaseIssueComment> : SelfRegisteredXdListener<T>() {
    abstract val property: KProperty1<T, String?>

    override fun addedSyncBeforeConstraints(added: T) {
        updateMentioned(added, added.issue, listOf(property.get(added)))
    }

    override fun updatedSyncBeforeConstraints(old: T, current: T) {
        if (current.hasChanges(property)) {
            updateMentioned(current, current.issue, listOf(property.get(current)))
        }
    }

    companion object {
        /**
         * Sets the users, issues and articles that the texts mention on the entity; with an issue given, the issue's
         * mentions are found again too.
         */
        fun updateMentioned(entity: XdMentionsProvider, issue: XdIssue?, texts: List<String?>) {
            val render = markupRenderFactory.createBuilder().markdown(entity.usesMarkdown)
            val found = texts.filterNotNull().map { render.getMentionedEntities(it) }
            entity.mentionedUsers.setTo(found.flatMap { it.users })
            entity.mentionedIssues.setTo(found.flatMap { it.issues })
            when (entity) {
                is XdIssueComment -> entity.mentionedArticles.setTo(found.flatMap { it.articles })
                is XdIssue -> entity.mentionedArticles.setTo(found.flatMap { it.articles })
            }
            if (issue != null) {
                denormalizeMentions(issue)
            }
        }

        /**
         * Finds again the mentions of the issue's own text fields, those that the issue mention sources supply.
         */
        fun denormalizeMentions(issue: XdIssue) {
            val textProperties = ServiceLocator.getBean(IssueArticleMentionsProvider::class.java).getTextProperties(issue)
            updateMentioned(issue, null, textProperties.map { it.get(issue) })
        }

        private fun <E : XdEntity> XdMutableQuery<E>.setTo(targets: List<E>) {
            val current = toList()
            current.filter { it !in targets }.forEach { remove(it) }
            targets.distinct().filter { it !in current }.forEach { add(it) }
        }
    }
}
