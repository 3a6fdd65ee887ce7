/*
 * Accepts an administrator's multipart logo upload, checks permission and license, scales the
 * image down to the logo size limits, stores it as the application logo and returns the logo's
 * url. The upload is held in memory so that a temporary file, the fallback and the stored logo can
 * each read the same bytes afresh. The temporary file is deleted before the flush.
 */
package jetbrains.charisma.persistent.globalSettings

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

import javax.ws.rs.Consumes
import javax.ws.rs.ForbiddenException
import javax.ws.rs.POST
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.charisma.persistence.attachments.getImageThumbnailSafe
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.MimeTypeConverter
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.XdPersistentImageFile
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.persistent.XdApplicationMetaData

import org.apache.commons.io.IOUtils
import org.glassfish.jersey.media.multipart.FormDataContentDisposition
import org.glassfish.jersey.media.multipart.FormDataParam

@Produces(MediaType.APPLICATION_JSON)
open class LogoUploader {
    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    fun uploadNewLogo(
            @FormDataParam("file") fileInputStream: InputStream,
            @FormDataParam("file") contentDispositionHeader: FormDataContentDisposition): UrlHolder {
        // Permission and license are checked before the body is read, so a refused request stores
        // nothing.
        assertAccess(security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP))
        if (CharismaLicenseChecker.changeLogoForbidden) {
            throw ForbiddenException("Changing logo is forbidden due to license restrictions.")
        }

        // Buffered once because several consumers each need their own stream from the start, and
        // an input stream can be read only once.
        val iconContent = fileInputStream.readAllBytes()

        // Temporary file that only gives the thumbnail helper a FileMeta for the upload; it is
        // deleted after the logo is stored.
        val uploadedFile = XdPersistentFile.new {
            content = ByteArrayInputStream(iconContent)
            name = contentDispositionHeader.fileName
        }
        // Fall back to the original image when no thumbnail could be made
        val stream = getImageThumbnailSafe(XdApplicationMetaData.LOGO_MAX_WIDTH, XdApplicationMetaData.LOGO_MAX_HEIGHT, true, FileMeta(uploadedFile)) {
            ByteArrayInputStream(iconContent)
        }?.let {
            // Copies the thumbnail fully into memory, so the logo gets a self-contained byte
            // stream rather than the stream returned by the helper.
            ByteArrayOutputStream().apply {
                IOUtils.copy(it, this)
            }.let {
                ByteArrayInputStream(it.toByteArray())
            }
        } ?: ByteArrayInputStream(iconContent)

        xdApplicationMetaData.logo = XdPersistentImageFile.new {
            content = stream
            name = contentDispositionHeader.fileName
            mimeType = contentDispositionHeader.mimeType
        }

        uploadedFile.delete()
        // the provider drops its cached url when the change is flushed: the url answered is the new logo's
        flush()

        // Reads the url through the AppearanceSettings view of the same application metadata
        // entity.
        return UrlHolder(XodusDatabase.wrap(AppearanceSettings::class.java, xdApplicationMetaData.entity).logoUrl)
    }

    /**
     * The MIME type is derived from the uploaded file name, not from the part's declared content
     * type.
     */
    private val FormDataContentDisposition.mimeType: String
        get() = MimeTypeConverter.calculateMimeType(this.fileName)
}
