/*
 * Defines the persistent comment on an issue: its links to the issue, author, editor, project,
 * reactions and mentioned issues and articles, plus a flag that marks it deleted while keeping it
 * stored. Most behaviour lives in beforeFlush, which runs before changes are written. It strips an
 * all-users visibility group, stamps edits, rejects empty or service-authored comments and
 * comments on drafts, soft-deletes a comment left empty by losing its last attachment, and
 * refreshes the issue's comment count. The companion factories build comments through new, which
 * runs doInit before the caller's init block. Attachment changes are mirrored onto, or routed
 * through, the owning issue.
 */
package jetbrains.youtrack.persistent

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.XdReactionsContainer
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.persistent.attachment.addAttachment
import jetbrains.youtrack.persistent.attachment.removeAttachment
import jetbrains.youtrack.persistent.comment.onCommentAdded
import jetbrains.youtrack.persistent.comment.updateCommentsCount
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getRemovedLinks
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdStringProp

/**
 * Represents a comment to an [XdIssue].
 */
@ApiClass
@ApiDoc("Represents a comment that is added to an issue.")
class XdIssueComment(entity: Entity) : XdBaseIssueComment(entity), XdReactionsContainer {
    /**
     * Returns the [XdIssue] that contains this comment.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)
    ])
    /**
     * Parent side of the issue's comments collection, so assigning it places the comment in that
     * issue.
     */
    @ApiDoc("The issue the comment belongs to.")
    override var issue: XdIssue by xdParent(XdIssue::comments)

    /**
     * Returns the user who added the comment.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)
    ])
    @ApiDoc("The user who created the comment.")
    override var author by xdLink1(XdUser)

    /**
     * Returns the user who last updated this comment.
     */
    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)
    ])
    @ApiDoc("The user who last updated the comment.")
    override var updatedBy : XdUser? by xdLink0_1(XdUser)


    /**
     * Shows whether the comment was marked as deleted.
     */
    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc("`true` in case the comment is displayed as removed.")
    @ApiSince("2020.6.4500")
    var deleted by xdBooleanProp()

    var deletedBy by xdLink0_1(XdUser)

    /**
     * Required link; beforeFlush overwrites it with the issue's project whenever the comment is
     * new.
     */
    override var project : XdProject by xdLink1(XdProject)

    override var reactionOrder by xdStringProp()
    /**
     * Deleting a reaction clears it from this collection instead of blocking the deletion.
     */
    override val reactions by xdLink0_N(XdReaction, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * The link is cleared when either this comment or the mentioned entity is deleted.
     */
    override val mentionedIssues by xdLink0_N(XdIssue::mentionedInIssueComments,
            onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    override val mentionedArticles by xdLink0_N(XdArticle::mentionedInIssueComments,
            onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Temporarily deletes the comment.
     *
     * A temporarily deleted comment can be restored by calling [restoreTemporarily].
     */
    @ApiMethod(name = "delete",
            scopes = [ApiScope.WORKFLOW]
    )
    @ApiDoc("""
Logically deletes the comment. This means that the comment is marked as deleted, but remains in the database.
Users with sufficient permissions can restore the comment or delete the comment permanently from the user interface.
The option to delete comments permanently has not been implemented in this API.
    """)
    @ApiSince("2018.1.38923")
    fun deleteTemporarily() {
        // Only flips the flag; on an existing comment, beforeFlush sees the change and recounts
        // the issue's comments.
        deleted = true
    }

    /**
     * Restores a comment that has been temporarily deleted using the [deleteTemporarily] method.
     */
    fun restoreTemporarily() {
        // Like deleteTemporarily, the recount happens later in beforeFlush, not here.
        deleted = false
    }

    override fun beforeFlush() {
        super.beforeFlush()
        // Clearing the group and the user together keeps the two restriction fields consistent.
        if (permittedGroup.contains(xdAllUsersGroup)) {
            // allUsers can't be issue comment visibility group
            permittedGroup.clear()
            permittedUser.clear()
        }
        // Read before text is normalised below, so turning null into an empty string never counts
        // as an edit.
        val textChanged = hasChanges(XdIssueComment::text)
        if (textChanged && !isNew) {
            // an edit records its time and its editor; a new comment is not an edit
            updated = System.currentTimeMillis()
            updatedBy = loggedInUserOrNull
        }
        // Later code and readers can then treat text as non-null.
        if (text == null) {
            // 'non null' check
            text = ""
        }
        // A comment is empty only when it has no attachments and its text is null or empty.
        val isEmpty = attachments.isEmpty && text.isNullOrEmpty()
        // The comment is rejected only if it is live, is being created or edited, and the
        // application is running. Example: an existing comment with empty text loses its only
        // attachment; textChanged is false and it is not new, so no exception is thrown and the
        // next check soft-deletes it instead.
        if (isEmpty && !deleted && (isNew || textChanged) && applicationStateHolder.get() == ApplicationState.RUNNING) {
            throw LogicException("Comment can't be empty.")
        }

        // The removed-links check limits this to a flush that actually removed an attachment, not
        // to any comment that is already empty.
        if (isEmpty && attachments.isEmpty && getRemovedLinks(XdIssueComment::attachments).isNotEmpty) {
            // mark empty comments as deleted when the last attachment is removed
            deleteTemporarily()
        }
        // Checked only at creation, so an existing comment stays valid if its author later becomes
        // a service user.
        if (isNew && author.isService) {
            throw LogicException("Service users are not permitted to create comments. Consider using regular user account instead.")
        }
        // Deletion and visibility changes on existing comments alter what counts, so the issue
        // recounts; new comments take the isNew branch below.
        if (!isNew && (hasChanges(XdIssueComment::deleted)
                        || hasChanges(XdIssueComment::permittedGroup)
                        || hasChanges(XdIssueComment::permittedUser)
                        )) {
            issue.updateCommentsCount()
        }
        // A new comment on a draft is refused unless the draft is becoming a reported issue, with
        // a localised message wrapped as a constraint violation.
        if (isNew && issue.isDraft && !issue.becomesReported) {
            throw ConstraintsValidationException(UserConstraintValidationException(
                    localizer.localizedMsg("IssueComment.Comment_cannot_be_added_to_draft"), entity))
        }
        // A comment made by the two-argument factory gets its project only here.
        if (isNew) {
            project = issue.project
            issue.onCommentAdded(this)
        }
        // Runs when the comment is attached to an issue or moved to another, so that issue is
        // updated and recounted.
        if (hasChanges(XdIssueComment::issue)) {
            issue.update()
            issue.updateCommentsCount()
        }
    }

    override val permittedOwner
        get() = author

    override fun addAttachment(attachment: XdIssueAttachment) {
        // Clearing the removed marker first brings back an attachment that was removed earlier;
        // the issue then receives it too.
        attachment.entity.deleteProperty(XdIssueAttachment::removed.getDBName())
        attachments += attachment
        issue.addAttachment(attachment)
    }

    override fun removeAttachment(attachment: XdIssueAttachment) {
        // The issue's removal also moves the attachment to this comment's removed attachments.
        issue.removeAttachment(attachment)
    }

    companion object : XdNaturalEntityType<XdIssueComment>("IssueComment", TransientStoreContainer), XdNaturalWrapper {
        /**
         * Because doInit runs first, values set in the caller's block override its defaults.
         */
        override fun new(init: XdIssueComment.() -> Unit): XdIssueComment {
            return super.new {
                doInit()
                init()
            }
        }

        override fun naturalWrap(entity: Entity) = XdIssueComment(entity)

        @ApiMethod(scopes = [ApiScope.PLUGIN])
        fun new(text: String, author: XdUser): XdIssueComment {
            return new {
                PrimitiveAssociationSemantics.setBlobWithFixedNewlines(entity, "text", text)
                this.author = author
            }
        }

        /**
         * The optional init runs last, after any visibility policy, so it can override the access
         * that was applied.
         */
        fun new(text: String,
                issue: XdIssue,
                author: XdUser,
                resetAccess: Boolean = true,
                init: (XdIssueComment.() -> Unit)? = null): XdIssueComment {
            return new {
                PrimitiveAssociationSemantics.setBlobWithFixedNewlines(entity, "text", text)
                this.author = author
                this.issue = issue
                // Set before the policy call so that applyVisibility sees the issue's project.
                project = issue.project
                if (resetAccess) {
                    project.visibilityPolicy.applyVisibility(this)
                }
                init?.invoke(this)
            }
        }
    }
}
