/*
 * Defines the stored entity for a file attached to an issue, kept under the "IssueAttachment"
 * type, with links to its issue, comments, author and the users and groups allowed to see it. The
 * companion's new overloads take content from a stream, an uploaded disk file or a Base64 payload,
 * and every one runs doInit with the current user, possibly null, before the caller's block.
 * Cascade rules tie the attachment's lifetime to its issue and comment, while embedding links are
 * only cleared. clone copies one attachment onto another issue, including its visibility lists and
 * thumbnail.
 */
package jetbrains.youtrack.persistent

import java.io.InputStream

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.misc.SignatureDuration
import jetbrains.youtrack.api.misc.persistentFileService
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.annotations.ApiVisualIgnore
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.persistent.attachment.Base64Attach

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

import org.apache.commons.fileupload.disk.DiskFileItem

@ApiClass
@ApiDoc("Represents a file that is attached to an issue.")
@ApiVisualIgnore
class XdIssueAttachment(entity: Entity) : XdBaseAttachment(entity) {
    companion object : XdNaturalEntityType<XdIssueAttachment>("IssueAttachment", TransientStoreContainer) {

        /**
         * Assigns the stream before doInit and the caller's block, so both already see the
         * content; a null stream is passed straight to the content property.
         */
        fun new(inputStream: InputStream?, init: XdIssueAttachment.() -> Unit = {}): XdIssueAttachment {
            return super.new {
                content = inputStream

                doInit(loggedInUserOrNull)
                init()
            }
        }

        /**
         * The caller's block is nullable here: passing null skips it, while the default empty
         * block does nothing.
         */
        fun new(fileItem: DiskFileItem, init: (XdIssueAttachment.() -> Unit)? = {}): XdIssueAttachment {
            return super.new {
                setContent(fileItem)
                doInit(loggedInUserOrNull)
                init?.invoke(this)
            }
        }

        fun new(base64: Base64Attach, init: XdIssueAttachment.() -> Unit = {}): XdIssueAttachment {
            // Delegates to the stream overload, which sets the decoded content and runs doInit
            // first; this block then sets the name, a fixed UTF-8 charset and the MIME type, calls
            // doInit a second time and runs the caller's block last, so the caller can still
            // replace any of these values.
            return new(base64.content) {
                name = base64.name
                charset = Charsets.UTF_8.name()
                mimeType = base64.mimeType

                doInit(loggedInUserOrNull)
                init()
            }
        }

        /**
         * Overrides the plain factory so that callers who set content themselves still get doInit
         * with the logged-in user; their block runs afterwards, so its values win over anything
         * doInit assigns.
         */
        override fun new(init: XdIssueAttachment.() -> Unit): XdIssueAttachment {
            return super.new {
                doInit(loggedInUserOrNull)
                init()
            }
        }
    }

    @ApiProperty(
            access = [
                (ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)),
                (ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW))
            ]
    )
    @ApiDoc("The user who attached the file to the issue.")
    override var author by xdLink0_1(XdUser)

    override val permittedGroup: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup::securedAttachments)

    override val permittedUser: XdMutableQuery<XdUser> by xdLink0_N(XdUser::visibleAttachments)

    /**
     * Visibility checks treat the author as owner, so an attachment with no author has no owner.
     */
    override val permittedOwner: XdUser?
        get() = author

    @ApiProperty(
            access = [
                (ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)),
                (ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW))
            ]
    )
    @ApiDoc("The date and time when the attachment was created as a timestamp.")
    override var created by xdRequiredLongProp()

    @ApiProperty(
            access = [
                (ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)),
                (ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW))
            ]
    )
    @ApiDoc("The date and time the attachment was last updated as a timestamp.")
    override var updated by xdRequiredLongProp()

    @ApiProperty(
            access = [
                (ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)),
                (ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.R))
            ]
    )
    @ApiDoc("The image dimensions. For image files, the value is rw=_width_&rh=_height_. For non-image files, the value is `empty`.")
    override var metaData by xdStringProp()

    @ApiProperty(
            name = "isRemoved",
            access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)]
    )
    @ApiDoc("If the attachment is removed, this property is `true`.")
    override var removed by xdBooleanProp()

    override var draft by xdBooleanProp()

    /**
     * Deleting the linked issue deletes this attachment as well.
     */
    @ApiProperty(
            access = [
                (ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)),
                (ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW))
            ]
    )
    @ApiDoc("The issue that the file is attached to.")
    var issue by xdLink0_1(XdIssue, onTargetDelete = OnDeletePolicy.CASCADE)

    /**
     * Deleting the comment cascades to this attachment, while deleting the attachment only clears
     * the link on the comment's side.
     */
    override var comment by xdLink0_1(XdBaseIssueComment::attachments, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CASCADE)

    /**
     * Uses the same delete rules as comment, but pairs with the comment's removedAttachments list
     * instead of attachments.
     */
    var removedFromComment by xdLink0_1(XdBaseIssueComment::removedAttachments, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CASCADE)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc("The URL of the issue attachment.")
    @ApiSince("2019.2.56440")
    val fileUrl: String
        get() {
            // Computed on every read through persistentFileService, not stored; the signature uses
            // the WORKFLOW duration.
            return persistentFileService.urlOf(this, false, SignatureDuration.WORKFLOW)
        }

    override var uuid by xdRequiredStringProp()

    override val document: XdProjectDocument?
        get() {
            // The document is just the issue link, so an attachment not yet bound to an issue
            // reports null.
            return issue
        }

    /**
     * Unlike issue, deleting an issue or comment that embeds this attachment only clears these
     * links; the attachment itself remains.
     */
    override val embeddedIntoDocument by xdLink0_1(XdIssue, onTargetDelete = OnDeletePolicy.CLEAR)

    override val embeddedIntoComments by xdLink0_N(XdBaseIssueComment, onTargetDelete = OnDeletePolicy.CLEAR, onDelete = OnDeletePolicy.CLEAR)

    /**
     * Builds a new attachment on toIssue from the same content, name, charset, MIME type and
     * permitted users and groups. The author becomes the target issue's reporter. The block does
     * not copy comment, removed, draft or metaData from this attachment.
     */
    fun clone(toIssue: XdIssue): XdIssueAttachment {
        val result = XdIssueAttachment.new(content) {
            name = this@XdIssueAttachment.name
            charset = this@XdIssueAttachment.charset
            mimeType = this@XdIssueAttachment.mimeType

            author = toIssue.reporter
            issue = toIssue

            permittedGroup.addAll(this@XdIssueAttachment.permittedGroup)
            permittedUser.addAll(this@XdIssueAttachment.permittedUser)
        }

        // The thumbnail is cloned only after result exists, because the copy is made for result;
        // with no thumbnail, result's thumbnail is set to null.
        result.thumbnail = thumbnail?.clone(result)

        return result
    }
}
