package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.toList
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

/**
 * The comment a user is writing on an issue and has not posted yet; one per user and issue.
 */
class XdDraftComment(entity: Entity) : XdBaseIssueComment(entity) {
    companion object : XdNaturalEntityType<XdDraftComment>("DraftComment", TransientStoreContainer)

    override fun constructor() = doInit()

    /**
     * A draft is saved as its owner types: the time of its last save tells who is typing (see usersTyping).
     */
    override fun beforeFlush() {
        updated = System.currentTimeMillis()
    }

    override var issue: XdIssue by xdLink1(XdIssue, onTargetDelete = OnDeletePolicy.CASCADE)

    var owner: XdUser by xdLink1(XdUser::draftComments)

    /**
     * The draft is written by its owner.
     */
    override val author: XdUser get() = owner

    override val permittedOwner: XdUser? get() = owner

    override var updatedBy: XdUser? by xdLink0_1(XdUser)

    override val project: XdProject get() = issue.project

    override val mentionedIssues by xdLink0_N(XdIssue, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override val mentionedArticles by xdLink0_N(XdArticle, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override fun addAttachment(attachment: XdIssueAttachment) {
        attachments += attachment
    }

    override fun removeAttachment(attachment: XdIssueAttachment) {
        attachments -= attachment
    }

    /**
     * Posts the draft: a comment of its owner on its issue with its text and attachments, limited to the draft's
     * groups and users when it names any (else as the project's policy sets); the draft is deleted.
     */
    fun report(): XdIssueComment {
        val draft = this
        val comment = XdIssueComment.new(text ?: "", issue, owner) {
            if (draft.permittedGroup.isNotEmpty || draft.permittedUser.isNotEmpty) {
                permittedGroup.clear()
                permittedUser.clear()
                permittedGroup.addAll(draft.permittedGroup)
                permittedUser.addAll(draft.permittedUser)
            }
        }
        attachments.toList().forEach {
            removeAttachment(it)
            comment.addAttachment(it)
        }
        delete()
        return comment
    }
}
