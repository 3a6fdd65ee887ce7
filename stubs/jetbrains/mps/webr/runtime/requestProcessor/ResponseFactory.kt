// Stands in for the old web framework's response factory (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.requestProcessor

import java.io.InputStream
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import javax.servlet.http.HttpServletResponse
import jetbrains.mps.webr.runtime.cache.CacheControlUtil
import webr.framework.runtime.response.ResponseAction

/** Makes the common answers of request processors. */
class ResponseFactory private constructor() {

    fun getNotFoundResponse(message: String): ResponseAction = getErrorResponse(HttpServletResponse.SC_NOT_FOUND, message)

    fun getErrorResponse(status: Int, message: String): ResponseAction = object : ResponseAction {
        override fun doAction(response: HttpServletResponse) {
            response.sendError(status, message)
        }
    }

    /**
     * Sends a stream as a file. Types registered by [setMimeForContentDispositionAttachment] go as
     * an attachment unless the file is trusted; everything else is shown inline.
     */
    fun getSendFileResponse(mimeType: String?, name: String?, input: InputStream, cache: Boolean, size: Long, trusted: Boolean): ResponseAction =
        object : ResponseAction {
            override fun doAction(response: HttpServletResponse) {
                input.use {
                    response.contentType = mimeType ?: "application/octet-stream"
                    if (size >= 0) response.setContentLengthLong(size)
                    val disposition = if (!trusted && isAttachment(mimeType)) "attachment" else "inline"
                    val fileName = name ?: "file"
                    val encoded = URLEncoder.encode(fileName, Charsets.UTF_8).replace("+", "%20")
                    response.setHeader("Content-Disposition", "$disposition; filename=\"${fileName.replace("\"", "")}\"; filename*=UTF-8''$encoded")
                    response.setHeader("X-Content-Type-Options", "nosniff")
                    CacheControlUtil.setHeaders(response, cache)
                    it.copyTo(response.outputStream)
                }
            }
        }

    companion object {
        private val INSTANCE = ResponseFactory()
        private val attachmentMimePatterns = CopyOnWriteArrayList<Regex>()

        @JvmStatic
        fun getInstance(): ResponseFactory = INSTANCE

        /** Registers a regular expression of MIME types that are sent as attachments. */
        @JvmStatic
        fun setMimeForContentDispositionAttachment(mimePattern: String) {
            if (attachmentMimePatterns.none { it.pattern == mimePattern }) {
                attachmentMimePatterns.add(Regex(mimePattern, RegexOption.IGNORE_CASE))
            }
        }

        private fun isAttachment(mimeType: String?): Boolean =
            mimeType != null && attachmentMimePatterns.any { it.matches(mimeType.substringBefore(';').trim()) }
    }
}
