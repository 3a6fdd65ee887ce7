/*
 * Answers mention queries for issues whose mentions are stored on the issue itself, so the issue
 * is both the document and the source. Its text fields are gathered from every source provider,
 * and the mentioned entities are read and searched through the link that mentionedProperty gives.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.parser.mention.MentionsProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query

/**
 * Mentions made in the issue's own text fields, as supplied by the source providers; they are stored on the issue.
 */
@JvmDefaultWithoutCompatibility
abstract class IssueMentionsProvider<T : XdEntity> : MentionsProvider<XdIssue, XdIssue, T> {
    abstract var propertyProviders: List<IssueMentionsSourceProvider>

    override val documentType: XdEntityType<XdIssue>
        get() = XdIssue

    override val sourceType: XdEntityType<XdIssue>
        get() = XdIssue

    /**
     * Joins the properties of all providers in list order; an empty provider list yields no text
     * fields.
     */
    override fun getTextProperties(target: XdIssue): Collection<TextProperty<XdIssue>> =
            propertyProviders.flatMap { it.getProperties(target) }

    override fun isMentioned(container: XdIssue, entity: T) = entity in mentionedProperty.get(container)

    override fun getMentions(container: XdIssue): XdQuery<T> = mentionedProperty.get(container)

    override fun getMentionedIn(entity: T): XdQuery<XdIssue> = XdIssue.query(mentionedProperty contains entity)

    /**
     * Issues are already project documents, so the query is returned unchanged.
     */
    override fun toProjectDocuments(items: XdQuery<out XdIssue>): XdQuery<XdIssue> = items
}
