/*
 * Exposes an issue comment's attachments as a sub-resource by wrapping each comment in a resource
 * built on the shared attachment handling. Uploads become issue attachments made from the uploaded
 * disk file and are added to the comment. Deletes remove them from the comment, and zip downloads
 * are named after the comment id.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.persistent.XdIssueAttachment

import kotlin.reflect.KMutableProperty1

import kotlinx.dnq.toXd

import org.apache.commons.fileupload.disk.DiskFileItem

object BaseCommentAttachmentsResourceFactory : ResourceFactory<BaseIssueComment, Collection<IssueAttachment>> {
    override fun getSubResourceForEntity(parent: BaseIssueComment, property: KMutableProperty1<BaseIssueComment, Collection<IssueAttachment>>, meta: MetaData<BaseIssueComment, Collection<IssueAttachment>>): Any {
        return BaseCommentAttachmentsResource(parent, property, meta)
    }

    class BaseCommentAttachmentsResource(parent: BaseIssueComment, property: KMutableProperty1<BaseIssueComment, Collection<IssueAttachment>>, meta: MetaData<BaseIssueComment, Collection<IssueAttachment>>) : AttachmentsResource<BaseIssueComment, IssueAttachment>(parent, property, meta, IssueAttachment::class.java) {
        override fun doDelete(entity: IssueAttachment) {
            parent.xdEntity.removeAttachment(entity.entity.toXd())
        }

        /**
         * The base parent setup runs first, and the attachment is then also tied to the comment's
         * issue.
         */
        override fun setParent(entity: IssueAttachment) {
            super.setParent(entity)
            entity.issue = parent.issue
        }

        override fun addAttachment(attachment: Entity) {
            parent.xdEntity.addAttachment(attachment.toXd())
        }

        override fun getZipFileName() = parent.id

        override val clazz = IssueAttachment::class.java

        override fun createXdAttachment(fileItem: DiskFileItem, fileName: String, init: (XdAttachment.() -> Unit)?): XdAttachment {
            return XdIssueAttachment.new(fileItem) {
                // Name and extension come from the file name before the caller's init block runs,
                // so init can still override them; a null init leaves them as set.
                setNameAndExtension(fileName)

                init?.invoke(this)
            }
        }
    }
}
