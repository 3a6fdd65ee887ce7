// Stand-in for the sign-in service's data URI (jetbrains.jetpass.core.image.DataURI).
package jetbrains.jetpass.core.image

import java.net.URLDecoder
import java.util.Base64

/**
 * A parsed `data:[<media type>][;base64],<data>` URI.
 */
open class DataURI(uri: String) {
    val mediaType: String
    val content: ByteArray

    /** The media type without its parameters, e.g. "image/png". */
    val mimeType: String get() = mediaType.substringBefore(';')

    init {
        require(uri.startsWith("data:")) { "Not a data URI" }
        val comma = uri.indexOf(',')
        require(comma >= 0) { "A data URI needs a comma before its data" }
        val header = uri.substring("data:".length, comma)
        val data = uri.substring(comma + 1)
        val base64 = header.endsWith(";base64")
        mediaType = header.removeSuffix(";base64").ifEmpty { "text/plain;charset=US-ASCII" }
        content = if (base64) Base64.getMimeDecoder().decode(data) else URLDecoder.decode(data, Charsets.UTF_8).toByteArray(Charsets.UTF_8)
    }
}
