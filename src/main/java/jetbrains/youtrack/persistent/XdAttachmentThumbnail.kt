/*
 * Stores a thumbnail image as a persistent file linked one-to-one to an attachment, which links
 * back to it as its thumbnail. Creation copies name and charset from the attachment, switches
 * listed formats to PNG, and takes content from a caller-supplied stream getter handed the final
 * file metadata.
 */
package jetbrains.youtrack.persistent

import java.io.InputStream

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.SecretProviderEntity
import jetbrains.youtrack.core.persistent.XdPersistentFile

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1

import org.apache.commons.io.FilenameUtils

@ApiJsIgnore
class XdAttachmentThumbnail(entity: Entity) : XdPersistentFile(entity), SecretProviderEntity {
    companion object : XdNaturalEntityType<XdAttachmentThumbnail>("AttachmentThumbnail", TransientStoreContainer) {
        fun new(imageFile: XdBaseAttachment, streamGetter: (FileMeta) -> InputStream): XdAttachmentThumbnail = new {
            file = imageFile
            val meta = FileMeta(imageFile)
            var mimeType : String? = meta.mimeType
            var fileName = imageFile.name
            // These formats are stored as PNG thumbnails
            if (mimeType != null && mimeType.lowercase() in formatsToConvertToPNG) {
                meta.forcePng()
                mimeType = meta.mimeType
                // For example, scan.tif becomes scan.png; only the last extension is replaced.
                fileName = FilenameUtils.removeExtension(imageFile.name) + ".png"
            }
            name = fileName
            charset = imageFile.charset
            this.mimeType = mimeType
            // The getter receives the metadata after any forcePng call, so it can produce PNG
            // bytes.
            content = streamGetter.invoke(meta);
        }

        val formatsToConvertToPNG = listOf("image/tiff", "image/vnd.adobe.photoshop")
    }

    /**
     * Deleting the attachment cascades to this thumbnail, while deleting the thumbnail itself
     * fails while the link is set.
     */
    var file by xdLink1(XdBaseAttachment::thumbnail, onDelete = OnDeletePolicy.FAIL, onTargetDelete = OnDeletePolicy.CASCADE)

    override val secret: String
        get() = file?.secret ?: ""

    fun clone(toAttachment: XdIssueAttachment): XdAttachmentThumbnail {
        // Content is reused from this thumbnail, but the target attachment's name and type still
        // decide naming and PNG handling.
        return XdAttachmentThumbnail.new(toAttachment) { this.content!! }
    }
}
