/*
 * Moves attachment content between raw bytes and a base64 data URL, built from a URL string or a
 * stored attachment and written back by toBase64String.
 */
package jetbrains.youtrack.persistent.attachment

import jetbrains.youtrack.persistent.XdBaseAttachment
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Base64

/**
 * Attachment content carried as a data URL: `data:<mimeType>;base64,<content>`.
 */
class Base64Attach(val name: String, val mimeType: String?, private val bytes: ByteArray) {
    val content: InputStream get() = ByteArrayInputStream(bytes)

    /**
     * A null mime type gives an empty header, as in "data:;base64,...", which createFromString
     * reads back as null.
     */
    fun toBase64String() = "data:${mimeType ?: ""};base64," + Base64.getEncoder().encodeToString(bytes)

    companion object {
        fun createFromString(value: String?): Base64Attach? {
            if (value == null || !value.startsWith("data:")) return null
            // Without a comma there is no content part, so the value is rejected.
            val comma = value.indexOf(',').takeIf { it >= 0 } ?: return null
            val header = value.substring(5, comma)
            if (!header.endsWith(";base64")) return null
            // Malformed base64 yields null instead of an exception.
            val bytes = try { Base64.getDecoder().decode(value.substring(comma + 1)) } catch (e: IllegalArgumentException) { return null }
            // A data URL carries no file name; uploads without one are named "attachment" too.
            return Base64Attach("attachment", header.removeSuffix(";base64").ifEmpty { null }, bytes)
        }

        fun createFromIssueAttachment(attachment: XdBaseAttachment): Base64Attach? {
            // Null when the attachment has no content; the stream is closed after reading.
            val bytes = attachment.content?.use { it.readBytes() } ?: return null
            return Base64Attach(attachment.name, attachment.mimeType, bytes)
        }
    }
}
