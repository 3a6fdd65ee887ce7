/*
 * Copies one streamed multipart part into a file item from the upload's factory, enforcing a byte
 * limit while copying. A size overrun reaches the caller as SizeLimitExceededException, and other
 * I/O failures as IOFileUploadException. Both are FileUploadExceptions, so postAttachment turns
 * them into a 400.
 */
package jetbrains.charisma.persistent

import java.io.IOException

import javax.ws.rs.core.MediaType

import jetbrains.charisma.maintenance.refreshCancellationPolicyIfPossible

import org.apache.commons.fileupload.FileItemStream
import org.apache.commons.fileupload.FileUploadBase
import org.apache.commons.fileupload.disk.DiskFileItem
import org.apache.commons.fileupload.servlet.ServletFileUpload
import org.apache.commons.fileupload.util.LimitedInputStream

fun ServletFileUpload.getFileItem(stream: FileItemStream, maxUploadFileSize: Long): DiskFileItem {
    // An application/octet-stream content type is stored as null; any other content type is kept.
    val mediaType = if (stream.contentType == MediaType.APPLICATION_OCTET_STREAM) null else stream.contentType
    val fileItem = fileItemFactory.createItem(stream.fieldName, mediaType, stream.isFormField, stream.name)
    GapContext.getValue().addFileItem(fileItem)
    // copy the upload into the file item, failing once it exceeds maxUploadFileSize
    try {
        // LimitedInputStream calls raiseError once the count passes the maximum; for example, with
        // a limit of 1000 the 1001st byte gives raiseError(1000, 1001). raiseError may only throw
        // an IOException, so the size error is wrapped.
        val limitedStream = object : LimitedInputStream(stream.openStream(), maxUploadFileSize) {
            override fun raiseError(pSizeMax: Long, pCount: Long) {
                val ex = FileUploadBase.SizeLimitExceededException(
                        "the request was rejected because " +
                                "its size ($pCount) exceeds the configured maximum" +
                                " ($pSizeMax)", pCount, pSizeMax)
                throw FileUploadBase.FileUploadIOException(ex)
            }
        }
        // use closes both the limited input and the item's output stream, even when the copy
        // fails.
        limitedStream.use {
            output -> fileItem.outputStream.use { output.copyTo(it) }
        }
    } catch (e: FileUploadBase.FileUploadIOException) {
        // Unwraps and rethrows the SizeLimitExceededException raised above.
        throw e.cause!!
    } catch (e: IOException) {
        throw FileUploadBase.IOFileUploadException("Processing of multipart/form-data request failed. ${e.message}", e)
    }
    // Called only after the copy has completed without error.
    refreshCancellationPolicyIfPossible()
    // The cast relies on the factory creating DiskFileItem instances, as the DiskFileItemFactory
    // built in postAttachment does.
    return fileItem as DiskFileItem
}
