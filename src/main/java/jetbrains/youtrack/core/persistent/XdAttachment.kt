package jetbrains.youtrack.core.persistent

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import jetbrains.charisma.main.CharismaLicenseChecker
import jetbrains.charisma.persistent.Base64Attach
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.files.MimeTypeConverter
import jetbrains.youtrack.core.persistent.SecretProviderEntity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import org.apache.commons.fileupload.disk.DiskFileItem
import org.apache.commons.io.FilenameUtils
import jetbrains.youtrack.persistent.XdAttachmentThumbnail

interface XdAttachment : SecretProviderEntity {

    var name : String

    var author : XdUser?
    var created : Long
    var updated : Long

    var size : Long

    var mimeType : String?
    var charset : String?
    var metaData : String?
    var extension : String?

    var draft: Boolean
    var removed: Boolean

    var content: InputStream?

    val isImage : Boolean

    val entity : Entity

    fun withName(name: String)

    /**
     * The disk space check runs before the new content is assigned.
     */
    fun setContentWithLicenseCheck(content: InputStream?) {
        CharismaLicenseChecker.checkIsEnoughDiskSpace()
        this.content = content
    }

    fun updateFromBase64(content: Base64Attach?) = with (this) {
        // Null content leaves size 0 and a null MIME type.
        size = content?.size ?: 0L
        mimeType = content?.mimeType
        this.content = content?.content
        metaData = null
        charset = "UTF-8"
        val re = Regex("/")
        val newExtension = FilenameUtils.getExtension(mimeType)!!.replace(re, ".")
        // A MIME type without a dot, such as "image/png", gives an empty extension, so the
        // existing extension is kept.
        if (newExtension.isNotEmpty()) {
            extension = newExtension
        }
        // remove image thumbnails
        if (isImage) {
            // Old thumbnails would show the previous image. Results go through toList before
            // deletion, so entities are not removed while the query is iterated.
            XdAttachmentThumbnail.all().filter { it.imageFile eq (this@XdAttachment as XdEntity) }.toList().forEach { it.delete() }
        }
    }

    fun doInit(author: XdUser?) {
        CharismaLicenseChecker.checkIsEnoughDiskSpace()
        with (this) {
            this.author = author
            created = System.currentTimeMillis()
            updated = created
        }
    }

    fun setContent(diskFileItem: DiskFileItem){
        try {
            with (this) {
                mimeType = MimeTypeConverter.calculateMimeType(diskFileItem)
                setFileName(diskFileItem.name)
                size = diskFileItem.size
                // Small uploads are read from memory. Larger ones are reopened from their stored
                // file before the upload item is closed and deleted.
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
            // Rethrows I/O failures unchecked, so callers need no throws clause.
            throw RuntimeException(e)
        }

    }

    fun setFileName(fileName: String) = with(this) {
        // Drops any directory part, e.g. "dir/report.txt" gives name "report.txt" and extension
        // "txt".
        name = FilenameUtils.getName(fileName)
        extension = FilenameUtils.getExtension(fileName)
    }

}
