/*
 * Declares the persistent base for issue comments, exposing timestamps, text, pin state,
 * visibility links, mentions and attachments to the plugin and workflow APIs with per-scope
 * read/write access. The companion's doInit prepares a new comment after checking disk space,
 * stamping the creation time and turning on Markdown. Concrete subclasses supply the owning issue
 * and the attachment add/remove logic. The owning issue also serves as the comment's container.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.annotations.ApiVisualIgnore
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.core.persistent.XdComment
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.article.XdTextMetadata
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.license.CharismaLicenseChecker

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.union
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLongProp

/**
 * This entity represents all comments created for an issue.
 */
@ApiClass
@ApiDoc(value = "The base class for issue comment.")
@ApiVisualIgnore
abstract class XdBaseIssueComment(entity: Entity) : XdComment(entity), XdMentionsProvider {
    companion object : XdNaturalEntityType<XdBaseIssueComment>("BaseComment", TransientStoreContainer) {
        /**
         * Declared internal as an extension in the companion, so only code in this module can call
         * it.
         */
        internal fun XdBaseIssueComment.doInit() {
            CharismaLicenseChecker.checkIsEnoughDiskSpace()
            // Stores wall-clock milliseconds since the epoch.
            created = System.currentTimeMillis()
            // New comments default to Markdown.
            usesMarkdown = true
        }
    }

    /**
     * Plugins may read and write this value, while workflows may only read it.
     */
    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW), ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc(value = "Time the comment was created.")
    override var created by xdLongProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW), ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc(value = "Time the comment was last updated.")
    override var updated by xdLongProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW)])
    @ApiDoc(value = "The text of the comment.")
    override var text by xdBlobStringProp()

    /**
     * Markup is the raw stored text, with no conversion.
     */
    override val markupText: String? get() = text

    /**
     * Resolved through the abstract issue, so subclasses decide which document owns the comment.
     */
    override val container: XdProjectDocument get() = issue

    override var usesMarkdown by xdBooleanProp()

    abstract val issue: XdIssue

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc(value = "The set of attachments that are attached to the comment.")
    @ApiSince(value = "2018.1.40030")
    override val attachments: XdMutableQuery<XdIssueAttachment> by xdLink0_N(XdIssueAttachment::comment, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    abstract fun addAttachment(attachment: XdIssueAttachment)

    abstract fun removeAttachment(attachment: XdIssueAttachment)

    /**
     * Groups and users allowed to see the comment, linked to the opposite sets securedComments and
     * visibleComments.
     */
    override val permittedGroup: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup::securedComments)

    override val permittedUser: XdMutableQuery<XdUser> by xdLink0_N(XdUser::visibleComments)

    /**
     * Both delete policies are CLEAR, so deleting either side only drops the link.
     */
    override val mentionedUsers by xdLink0_N(XdUser.Companion, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Metadata records are removed together with the comment.
     */
    override val textMetadatas by xdLink0_N(XdTextMetadata, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW)])
    @ApiDoc(value = "When `true`, the comment is pinned in the issue. Otherwise, `false`.")
    @ApiSince(value = "2024.1")
    override var isPinned: Boolean by xdBooleanProp()

    /**
     * Union of this comment's attachments and every attachment of its issue. The same attachment
     * appearing in both lists is returned once.
     */
    val persistentFiles: XdQuery<XdAttachment>
        get() = attachments.union(issue.attachments)
}
