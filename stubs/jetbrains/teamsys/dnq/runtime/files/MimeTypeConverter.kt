// Stand-in for the kotlinx.dnq ORM file helpers (outside code): the MIME type of a file from its name.
package jetbrains.teamsys.dnq.runtime.files

import org.apache.commons.fileupload.FileItem
import java.net.URLConnection

object MimeTypeConverter {
    private const val DEFAULT = "application/octet-stream"

    @JvmStatic
    fun calculateMimeType(fileName: String?): String =
        fileName?.let { URLConnection.guessContentTypeFromName(it.lowercase()) } ?: DEFAULT

    @JvmStatic
    fun calculateMimeType(item: FileItem): String =
        item.contentType?.takeIf { it.isNotBlank() && it != DEFAULT } ?: calculateMimeType(item.name)
}
