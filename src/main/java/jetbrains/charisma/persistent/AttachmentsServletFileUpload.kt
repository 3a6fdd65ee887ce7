/*
 * Parses multipart uploads with UTF-8 header decoding and at most 100 files. While reading each
 * part's field name, it passes that part's headers to a callback when the part is JSON, and null
 * otherwise.
 */
package jetbrains.charisma.persistent

import java.nio.charset.StandardCharsets

import javax.ws.rs.core.MediaType

import org.apache.commons.fileupload.FileItemFactory
import org.apache.commons.fileupload.FileItemHeaders
import org.apache.commons.fileupload.servlet.ServletFileUpload

class AttachmentsServletFileUpload(fileItemFactory: FileItemFactory, val headersFoundCallback: (FileItemHeaders?) -> Unit) :
        ServletFileUpload(fileItemFactory) {

    init {
        this.setHeaderEncoding(StandardCharsets.UTF_8.toString())
        //limit max attachments count
        this.fileCountMax = 100
    }

    override fun getFieldName(headers: FileItemHeaders): String? {
        val result = super.getFieldName(headers)
        val contentType = headers.getHeader("Content-type")?.let {
            try {
                val mt = MediaType.valueOf(it)
                // Rebuilding from type and subtype alone drops parameters, so "application/json;
                // charset=UTF-8" still equals the JSON constant.
                MediaType(mt.type, mt.subtype)
            } catch (e: Throwable) {
                // An unparsable Content-type counts as no type, so the callback gets null instead
                // of the parse failing.
                null
            }
        }

        headersFoundCallback(if (MediaType.APPLICATION_JSON_TYPE == contentType) headers else null)
        return result
    }

}
