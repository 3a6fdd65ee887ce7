/*
 * Defines what published and draft comments share over REST: subclasses supply the entity, issue,
 * author, text and preview, while the times, visibility, attachments, pin flag and widget
 * embeddings are read from the shared comment entity. Visibility goes through
 * CommentVisibilityDelegate, which keeps permitted users and groups under the entity's
 * "permittedUser" and "permittedGroup" properties and adds the author to the permitted users.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.app.IssueCommentWidgetEmbedding
import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.charisma.persistent.visibility.Visibility
import jetbrains.charisma.persistent.visibility.VisibilityDelegate
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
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
    /**
     * Each subclass narrows this to its own entity type, which the shared delegates below read.
     */
    abstract override val xdEntity: XdBaseIssueComment

    abstract var issue: Issue?

    abstract var author: User?

    abstract var text: String?

    abstract val textPreview: String

    val created: Long by readOnlyDelegate { xdEntity.created }
    val updated: Long by readOnlyDelegate { xdEntity.updated }

    var visibility: Visibility? by nullableDelegate { CommentVisibilityDelegate() }

    var attachments: MutableCollection<IssueAttachment> by directed_many(IssueAttachment::class.java).resource(BaseCommentAttachmentsResourceFactory)

    /**
     * Exposed as pinned but stored in the entity's "isPinned" property.
     */
    var pinned: Boolean by boolean().by("isPinned")

    @RestInternal
    var markdownEmbeddings: MutableCollection<IssueCommentWidgetEmbedding> by
    child_many(IssueCommentWidgetEmbedding::class.java, IssueCommentWidgetEmbedding::targetEntity)

    abstract fun canUpdateComment(): Boolean
}

/**
 * The visibility of a comment: the groups and users its entity lists; its author sees it whatever the limits.
 */
private class CommentVisibilityDelegate : VisibilityDelegate<BaseIssueComment>() {
    override val userPropertyName = "permittedUser"
    override val groupPropertyName = "permittedGroup"

    override fun isSecured(thisRef: BaseIssueComment) = thisRef.xdEntity.isSecured

    /**
     * Making the comment visible to all clears the stored visibility settings instead of listing
     * every user.
     */
    override fun setVisibleToAllUsers(thisRef: BaseIssueComment) = thisRef.xdEntity.removeVisibilitySettings()

    /**
     * listOfNotNull drops a missing author, so a comment without one adds nobody implicitly.
     */
    override fun getImplicitPermittedUsers(thisRef: BaseIssueComment): List<User> = listOfNotNull(thisRef.author)
}
