package jetbrains.youtrack.persistent.mention

import jetbrains.youtrack.api.markup.MentionedEntities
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
    /**
     * The one text that mentions are read from; without it, [getTextProperties] names the texts.
     */
    open val property: KProperty1<T, String?>? get() = null

    open fun getTextProperties(target: T): Collection<TextProperty<T>> = emptyList()

    /**
     * Called with what each text mentions, after the mentions are set.
     */
    open fun postprocessMentions(entity: T, mentions: List<MentionedEntities>) {}

    /**
     * The document whose own mentions are found again after the comment's; only an issue is.
     */
    open fun getProjectDocument(target: T): XdEntity? = target.issue

    override fun addedSyncBeforeConstraints(added: T) {
        update(added)
    }

    override fun updatedSyncBeforeConstraints(old: T, current: T) {
        if (property?.let { current.hasChanges(it) } ?: getTextProperties(current).any { current.hasChanges(it.dbName) }) {
            update(current)
        }
    }

    private fun update(target: T) {
        val texts = property?.let { listOf(it.get(target)) } ?: getTextProperties(target).map { it.get(target) }
        postprocessMentions(target, updateMentioned(target, getProjectDocument(target) as? XdIssue, texts))
    }

    companion object {
        /**
         * Sets the users, issues and articles that the texts mention on the entity; with an issue given, the issue's
         * mentions are found again too. Returns what each text mentions.
         */
        fun updateMentioned(entity: XdMentionsProvider, issue: XdIssue?, texts: List<String?>): List<MentionedEntities> {
            val render = markupRenderFactory.createBuilder().markdown(entity.usesMarkdown).contextIssue(issue)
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
            return found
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
