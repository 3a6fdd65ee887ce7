package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.app.IssueCommentWidgetEmbedding
import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.child_many
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.persistent.XdBaseIssueComment

/**
 * What a published comment and a draft comment share.
 */
@RestPublic
abstract class BaseIssueComment : DatabaseEntity() {
    abstract override val xdEntity: XdBaseIssueComment

    abstract var issue: Issue?

    abstract var author: User?

    abstract var text: String?

    abstract val textPreview: String

    var attachments: MutableCollection<IssueAttachment> by directed_many(IssueAttachment::class.java).resource(BaseCommentAttachmentsResourceFactory)

    var pinned: Boolean by boolean().by("isPinned")

    @RestInternal
    var markdownEmbeddings: MutableCollection<IssueCommentWidgetEmbedding> by
    child_many(IssueCommentWidgetEmbedding::class.java, IssueCommentWidgetEmbedding::targetEntity)

    abstract fun canUpdateComment(): Boolean
}
