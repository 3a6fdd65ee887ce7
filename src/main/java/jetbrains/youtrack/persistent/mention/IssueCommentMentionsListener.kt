/*
 * Keeps a comment's stored mention data in step with its text. The overrides are hooks for
 * AbstractMentionsListener: one names the text to scan, one stores what the scan found, and one
 * links a comment to its issue. The comment's embedded attachments are rebuilt from the files
 * named in its mentions.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.youtrack.api.markup.MentionedEntities
import jetbrains.youtrack.persistent.XdBaseIssueComment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.embeddedAttachments

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
class IssueCommentMentionsListener : AbstractMentionsListener<XdBaseIssueComment>() {

    override fun getTextProperties(target: XdBaseIssueComment): Collection<TextProperty<XdBaseIssueComment>> {
        return listOf(XdTextPropertyWrapper(XdBaseIssueComment::text, XdBaseIssueComment::text.getDBName()))
    }

    val XdBaseIssueComment.embeddedAttachmentsField: XdMutableQuery<XdIssueAttachment>
        get() = this.embeddedAttachments

    override fun postprocessMentions(entity: XdBaseIssueComment, mentions: List<MentionedEntities>) {
        // Mentions from several texts are merged, and each file is kept once. Only
        // XdIssueAttachment files are kept; other file kinds are dropped.
        val files = mentions.map { it.files }.flatten().distinct().filterIsInstance<XdIssueAttachment>()
        // Clearing first makes the set match the current mentions exactly, so attachments that are
        // no longer referenced get unlinked.
        entity.embeddedAttachments.clear()
        entity.embeddedAttachments.addAll(files)
    }

    override fun getProjectDocument(target: XdBaseIssueComment): XdEntity? {
        // Only an XdIssueComment has an issue, so any other XdBaseIssueComment subtype yields
        // null.
        val comment = target as? XdIssueComment
        return comment?.issue
    }
}
