/*
 * Exposes a stored issue comment as a REST resource, reading and writing its author, text, deleted
 * flag, rendered preview, checkboxes, reactions and search matches through property delegates over
 * the XdIssueComment entity. Permission checks decide who may change which property. Reactions,
 * attachments and pinning each have their own rule, and every other property uses the general
 * comment rule. When a comment is new, updateFrom copies the parent issue's project before the
 * generic copy runs. It then either applies a checkbox change and stops, or sets the author, and
 * it handles the deleted flag last.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.keyword.predefinedFieldCommented
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldComments
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.issue.SearchResultMatchContainer
import jetbrains.charisma.persistent.issue.TextSearchResultEntry
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.helpers.parent_many_wrapper
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.security.issueCommentSecurity
import jetbrains.youtrack.persistent.security.issueSecurity
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

@RestPublic
open class IssueComment: BaseIssueComment(), TransactionTracking, SearchResultMatchContainer {
    override val xdEntity: XdIssueComment by entityDelegate()

    override var issue: Issue? by nullableDelegate { parent_many_wrapper(Issue::class.java, Issue::comments) }

    override var author: User? by directed(User::class.java)
    var deleted: Boolean by boolean()

    /**
     * Reads as null while the entity's deleted property is true, so a deleted comment shows no
     * text; writing null removes the stored blob.
     */
    override var text: String? by nonDeletedCommentText()

    /**
     * A deleted comment previews as an empty string; otherwise the markup is rendered with the
     * current user's profile settings and the parent issue as context.
     */
    override val textPreview: String by readOnlyDelegate {
        if (xdEntity.deleted) {
            ""
        } else {
            val render = markupRenderFactory.createBuilder().useSettingFromCurrentUserProfile()
            render.contextTextContainer(issue?.xdEntity).render(xdEntity)
        }
    }

    @RestInternal
    var checkboxes: List<CheckBox>? by checkboxes(IssueComment::text)


    var reactions: Collection<Reaction> by directed_many(Reaction::class.java).resource(CommentReactionsResourceFactory)

    var reactionOrder: String? by string()

    val hasEmail: Boolean by boolean()
    val suspiciousEmail: Boolean by boolean()

    @RestInternal
    val searchResults: List<TextSearchResultEntry> by readOnlyDelegate { findSearchResults() }

    override fun isAccessible(): Boolean = security.isAccessible(xdEntity, Operation.READ)
    override fun canUpdate(): Boolean = isAccessible()

    /**
     * Because && binds tighter than ||, either READ plus UPDATE or the temporary-delete permission
     * alone is enough.
     */
    override fun canUpdateComment(): Boolean {
        return security.isAccessible(xdEntity, Operation.READ)
               && security.isAccessible(xdEntity, Operation.UPDATE)
               || issueCommentSecurity.canUpdateTemporaryDelete(xdEntity)
    }

    /**
     * Reactions, attachments and pinned get dedicated checks, and pinning is decided on the parent
     * issue rather than the comment; every other property falls back to canUpdateComment.
     */
    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean = when {
        property == IssueComment::reactions -> issueCommentSecurity.canUpdateReactions(xdEntity)
        property == IssueComment::attachments -> issueCommentSecurity.canUpdateAttachments(xdEntity)
        property == IssueComment::pinned -> issueSecurity.canPinComment(xdEntity.issue)
        else -> canUpdateComment()
    }

    override fun canDelete(): Boolean {
        return security.isAccessible(xdEntity, Operation.READ)
               && security.isAccessible(xdEntity, Operation.DELETE)
    }

    override fun updateFrom(that: Entity) {
        val currentUser: User = XodusDatabase.wrap(User::class.java, loggedInUser.entity)
        val isNew = entity.isNew
        val _that = that as IssueComment
        // The stored text is captured before super.updateFrom can overwrite it, so a checkbox
        // update can be compared against what the client last saw.
        val currentText = xdEntity.text
        if (isNew) {
            // Only a new comment takes its project from the parent issue; an issue without a
            // project leaves it unset.
            issue?.xdEntity?.project?.let { xdEntity.project = it }
        }
        super.updateFrom(that)

        // The checkbox and author steps run only for a new comment or one the user may update.
        if (isNew || xdEntity.isAccessible(Operation.UPDATE)) {
            if (that.provides(IssueComment::checkboxes)) {
                // the sent text must match the stored one, otherwise the checkbox change is stale
                if (that.provides(IssueComment::text) && _that.text != currentText) {
                    throw ClientErrorException(Response.Status.CONFLICT)
                }
                // Returning here skips the author step and the deleted-flag step for a
                // checkbox-only change.
                this.apply(that, IssueComment::checkboxes)
                return
            }

            // Only a user with ADMIN_UPDATE_APP can set the author to the sent user, resolved
            // through find. Otherwise a new comment gets the logged-in user, and an existing one
            // keeps its author.
            if (that.provides(IssueComment::author) && security.hasPermission(currentUser.xdEntity, Permission.ADMIN_UPDATE_APP)) {
                author = _that.author!!.find()
            } else if (isNew) {
                author = currentUser
            }
        }


        // This step sits outside the UPDATE gate, so someone allowed to toggle temporary deletion
        // can change the flag without update rights.
        if (that.provides(IssueComment::deleted) && issueCommentSecurity.canUpdateTemporaryDelete(xdEntity)) {
            deleted = _that.deleted
        }
    }

    private fun nonDeletedCommentText() = nullableDelegate {
        object : PropertyDelegate<IssueComment, String?>() {
            override fun getValue(thisRef: IssueComment, property: KProperty<*>): String? {
                // Reads the raw "deleted" entity property, so the text is hidden as soon as the
                // flag is stored.
                return if (thisRef.entity.getProperty("deleted") == true) {
                    null
                } else {
                    thisRef.entity.getBlobString(name(property))
                }
            }

            override fun setValue(thisRef: IssueComment, property: KProperty<*>, value: String?) {
                if (value == null) {
                    thisRef.entity.deleteBlob(name(property))
                } else {
                    thisRef.entity.setBlobString(name(property), value)
                }
            }
        }
    }

    /**
     * Pairs each searchable field with its value: the author's login, the creation time as a
     * string, and the raw text. It is left out of JSON output.
     */
    @get:JsonIgnore
    override val parts: List<Pair<IField, String?>>
        get() = listOf(
                predefinedFieldCommentedBy to xdEntity.author.login,
                predefinedFieldCommented to "${xdEntity.created}",
                predefinedFieldComments to xdEntity.text)
}
