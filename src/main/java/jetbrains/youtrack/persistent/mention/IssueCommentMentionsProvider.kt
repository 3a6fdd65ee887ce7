/*
 * Base for providers that resolve entities of type T mentioned in issue comments, through the
 * links held in mentionedProperty. Lookups run both ways: from an issue to the entities its
 * comments mention, and from an entity to the comments and issues that mention it. Every query
 * here skips comments flagged deleted, so hiding a comment removes its mentions from the results
 * while the links stay stored.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.parser.mention.MentionsProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getDBName

@JvmDefaultWithoutCompatibility
abstract class IssueCommentMentionsProvider<T : XdEntity> : MentionsProvider<XdIssue, XdIssueComment, T> {
    override val documentType: XdEntityType<XdIssue>
        get() = XdIssue

    override val sourceType: XdEntityType<XdIssueComment>
        get() = XdIssueComment

    override fun getTextProperties(target: XdIssueComment): List<XdTextPropertyWrapper<XdIssueComment>> {
        return listOf(XdTextPropertyWrapper(XdIssueComment::text, XdIssueComment::text.getDBName()))
    }


    /**
     * True when at least one live comment of this issue links to the entity. The filter runs only
     * over this issue's comments.
     */
    override fun isMentioned(container: XdIssue, entity: T) =
            (container.comments
                    .query(XdIssueComment::deleted ne true and (mentionedProperty contains entity))
                    .isNotEmpty)


    /**
     * Unlike isMentioned, this searches comments across all issues.
     */
    override fun getMentionedIn(entity: T): XdQuery<XdIssueComment> {
        return XdIssueComment.query(XdIssueComment::deleted ne true and (mentionedProperty contains entity))
    }

    /**
     * An issue with several matching comments appears once.
     */
    override fun toProjectDocuments(items: XdQuery<out XdIssueComment>): XdQuery<XdIssue> {
        return items.mapDistinct(XdIssueComment::issue)
    }

    /**
     * Follows the link from each live comment by its database name. An entity mentioned in two
     * comments is returned once.
     */
    override fun getMentions(container: XdIssue): XdQuery<T> {
        return container.comments
                .query(XdIssueComment::deleted ne true)
                .flatMapDistinct(mentionedProperty.getDBName(), targetType)
    }
}
