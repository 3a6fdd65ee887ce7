/*
 * Serves an issue's attachments as a sub-resource by adapting the generic AttachmentsResource to
 * issues. The factory builds a new IssueAttachmentsResource on each call, bound to the given
 * issue, property and metadata. That resource sends additions and deletions through the
 * issue-level attachment helpers and links each new attachment back to its issue. It also adds an
 * issue-specific create-permission check on top of the base check, and names zip downloads after
 * the issue ID.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachment.addAttachment
import jetbrains.youtrack.persistent.attachment.removeAttachment
import jetbrains.youtrack.persistent.security.issueAttachmentSecurity

import kotlin.reflect.KMutableProperty1

import kotlinx.dnq.toXd

import org.apache.commons.fileupload.disk.DiskFileItem

object IssueAttachmentsResourceFactory : ResourceFactory<Issue, MutableCollection<IssueAttachment>> {
    override fun getSubResourceForEntity(parent: Issue, property: KMutableProperty1<Issue, MutableCollection<IssueAttachment>>, meta: MetaData<Issue, MutableCollection<IssueAttachment>>): Any {
        return IssueAttachmentsResource(parent, property, meta);
    }

    class IssueAttachmentsResource(parent: Issue, property: KMutableProperty1<Issue, MutableCollection<IssueAttachment>>, meta: MetaData<Issue, MutableCollection<IssueAttachment>>) :
            AttachmentsResource<Issue, IssueAttachment>(parent, property, meta, IssueAttachment::class.java) {
        /**
         * The base check runs first, then creating attachments on this issue must also be allowed.
         */
        override fun assertUpdateAccess() {
            super.assertUpdateAccess()
            assertAccess(issueAttachmentSecurity.canCreateAttachment(parent.xdEntity))
        }

        override fun doDelete(entity: IssueAttachment) {
            // The attachment's entity is converted to its XD form and cast, so a non-issue
            // attachment makes the cast throw.
            removeAttachment(parent.xdEntity, entity.entity.toXd() as XdIssueAttachment)
        }

        override fun setParent(entity: IssueAttachment) {
            super.setParent(entity)
            // After the base linking, the attachment's issue reference is pointed at this parent
            // issue.
            entity.issue = parent
        }

        override fun addAttachment(attachment: Entity) {
            addAttachment(parent.xdEntity, attachment.toXd() as XdIssueAttachment)
        }

        override fun getZipFileName(): String {
            // Zip archives built by the base resource are named with the issue ID.
            return parent.issueId
        }

        override val clazz: Class<IssueAttachment> = IssueAttachment::class.java

        override fun createXdAttachment(fileItem: DiskFileItem, fileName: String, init: (XdAttachment.() -> Unit)?): XdAttachment {
            // Name the new attachment first, then apply the caller's initializer, if any
            return XdIssueAttachment.new(fileItem) {
                setNameAndExtension(fileName)
                init?.invoke(this)
            }
        }
    }
}
