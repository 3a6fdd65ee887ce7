package jetbrains.youtrack.core

import java.net.URLConnection
import org.apache.commons.fileupload.disk.DiskFileItem

/**
 * Works the MIME type out from the file name; unknown names give application/octet-stream.
 */
object MimeTypeConverter {
    private const val DEFAULT_MIME_TYPE = "application/octet-stream"

    fun calculateMimeType(fileName: String?): String =
        fileName?.let { URLConnection.getFileNameMap().getContentTypeFor(it) } ?: DEFAULT_MIME_TYPE

    fun calculateMimeType(fileItem: DiskFileItem): String = calculateMimeType(fileItem.name)
}
