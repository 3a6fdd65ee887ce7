/*
 * Sets up the inherited IssueCommentMentionsProvider for issue targets. Issues mentioned in an
 * issue comment are kept in that comment's mentionedIssues collection, with XdIssue as the target
 * entity type. It also acts as a rename handler typed on issue, comment and issue.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.parser.mention.ProjectDocumentMentionRenameHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdMutableQuery
import org.springframework.stereotype.Component
import kotlin.reflect.KProperty1

@JvmDefaultWithoutCompatibility
@Component
open class IssueCommentIssueMentionsProvider : IssueCommentMentionsProvider<XdIssue>(), ProjectDocumentMentionRenameHandler<XdIssue, XdIssueComment, XdIssue> {

    override val targetType: XdEntityType<XdIssue> get() = XdIssue.Companion

    override val mentionedProperty: KProperty1<XdIssueComment, XdMutableQuery<XdIssue>> get() = XdIssueComment::mentionedIssues
}
