/*
 * Stores an uploaded file as a persistent attachment and records its author, its timestamps, its
 * draft and removed flags, a thumbnail and a secret used for signing links. Content arrives either
 * as a raw stream, after a disk-space check, or from a DiskFileItem. In the DiskFileItem case the
 * mime type, name, extension and size are also filled from the upload. doInit stamps the author
 * and sets created and updated to one shared time.
 */
package jetbrains.youtrack.core.persistent

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.files.MimeTypeConverter
import jetbrains.youtrack.core.persistent.SecretProviderEntity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.xdRequiredStringProp
import org.apache.commons.fileupload.disk.DiskFileItem
import org.apache.commons.io.FilenameUtils
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseIssueComment
import kotlinx.dnq.query.XdQuery

abstract class XdAttachment(entity: Entity) : XdPersistentFile(entity), SecretProviderEntity {

    abstract var author : XdUser?
    abstract var created : Long
    abstract var updated : Long

    abstract var metaData : String?

    abstract var draft: Boolean
    abstract var removed: Boolean

    abstract var uuid: String

    abstract var thumbnail: XdAttachmentThumbnail?

    abstract var comment: XdBaseIssueComment?

    /**
     * The document the file is attached to, and the ones whose text shows it.
     */
    abstract val document: XdProjectDocument?
    abstract val embeddedIntoDocument: XdProjectDocument?
    abstract val embeddedIntoComments: XdQuery<XdBaseIssueComment>

    /**
     * Added to the signature of links to the file.
     */
    override var secret by xdRequiredStringProp()

    open fun setContentWithLicenseCheck(content: InputStream?) {
        // The disk-space check runs before the stream is assigned, so content is only set once the
        // check has returned.
        CharismaLicenseChecker.checkIsEnoughDiskSpace()
        this.content = content
    }

    open fun doInit(author: XdUser?) {
        CharismaLicenseChecker.checkIsEnoughDiskSpace()
        with (this) {
            this.author = author
            created = System.currentTimeMillis()
            // Copying created, rather than reading the clock again, gives a new attachment
            // identical created and updated values.
            updated = created
        }
    }

    /**
     * Unlike setContentWithLicenseCheck, this path runs no disk-space check.
     */
    open fun setContent(diskFileItem: DiskFileItem){
        try {
            with (this) {
                mimeType = MimeTypeConverter.calculateMimeType(diskFileItem)
                setNameAndExtension(diskFileItem.name)
                size = diskFileItem.size
                // In-memory items are read from their own stream. Disk-backed items are opened
                // from their store location, and the temporary item is then closed and deleted.
                if (diskFileItem.isInMemory) {
                    content = diskFileItem.inputStream
                } else {
                    val file = diskFileItem.storeLocation
                    content = FileInputStream(file)
                    diskFileItem.outputStream.close()
                    diskFileItem.delete()
                }
            }
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

    }

    /**
     * FilenameUtils drops any directory part, so "docs/report.tar.gz" gives the name
     * "report.tar.gz" and the extension "gz". A name without a dot gets an empty extension.
     */
    fun setNameAndExtension(fileName: String) = with(this) {
        name = FilenameUtils.getName(fileName)
        extension = FilenameUtils.getExtension(fileName)
    }

}
