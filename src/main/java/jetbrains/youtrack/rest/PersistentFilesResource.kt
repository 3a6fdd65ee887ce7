/*
 * Serves stored files for GET files/{id}, authorised by a signed "sign" query parameter rather
 * than a session. resolveUser reads the same signature to pick the request's user, falling back to
 * the guest user when it is malformed. getFile checks that the signature names the requested file,
 * that a signed issue attachment is not removed and that the signer is not banned. It then passes
 * to processFile, which checks access before writeFileResponse streams the whole file or one byte
 * range. Risky MIME types are sent as downloads, and a malformed signature in getFile becomes a
 * redirect.
 */
package jetbrains.youtrack.rest

import java.io.InputStream
import java.net.URI
import java.net.URISyntaxException
import java.nio.charset.StandardCharsets

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import javax.ws.rs.BadRequestException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.QueryParam
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.persistent.Attachment
import jetbrains.charisma.service.userService
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.filters.CustomAuth
import jetbrains.youtrack.gaprest.filters.CustomAuthResource
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.security.EntitySigningService
import jetbrains.youtrack.security.MalformedSignatureException
import jetbrains.youtrack.spring.controller.BaseApplication

import mu.KLogging

import org.apache.commons.io.IOUtils
import org.slf4j.MDC
import org.springframework.stereotype.Component

@RestInternal
@Path("files")
@Component
class PersistentFilesResource(private val entitySigningService: EntitySigningService) : Resource<Attachment>, RestParametersExtractor, CustomAuthResource {

    @Context
    private lateinit var request: HttpServletRequest
    @Context
    private lateinit var response: HttpServletResponse
    @Context
    private lateinit var args: UriInfo

    /**
     * Entries are matched as case-insensitive substrings of the content type, so "text/" covers
     * every text type and "image/svg" matches "image/svg+xml".
     */
    companion object : KLogging() {
        val UNSAFE_MIMES: Set<String> = setOf(
            "text/",
            "application/javascript",
            "application/mathml+xml",
            "application/rdf+xml",
            "application/xml",
            "application/xhtml+xml",
            "application/x-shockwave-flash",
            "application/vnd.adobe.flash.movie",
            "application/vnd.wap.xhtml+xml",
            "image/svg",
            "multipart/x-mixed-replace"
        )
    }

    /**
     * Supplies the user for the custom authentication filter. A missing sign parameter raises
     * BadRequestException, which is not caught here; only a malformed signature falls back to
     * guest.
     */
    override fun resolveUser(req: ContainerRequestContext): XdUser? {
        try {
            val sign: String = args.queryParameters["sign"]?.firstOrNull() ?: throw BadRequestException("Sign parameter is required")
            val info = entitySigningService.parseSign(sign, XdPersistentFile)
            return info.user
        } catch (e: MalformedSignatureException) {
            return userService.guest
        }
    }

    @GET
    @Path("{id}")
    @CustomAuth
    fun getFile(@PathParam("id") id: String, @QueryParam("sign") sign: String, @QueryParam("forceDownload") forceDownload: Boolean?) {
        try {
            val file: XdPersistentFile = XdPersistentFile.tryFindById(id) ?: throw NotFoundException("File with id $id not found")
            val info = entitySigningService.parseSign(sign, XdPersistentFile)
            // A valid signature for a different file gets the same 404 as an unknown id, so the
            // two cases look alike to the client.
            if (info.entity != file) {
                throw NotFoundException("File with id $id not found")
            }
            if (info.entity is XdIssueAttachment && (info.entity as XdIssueAttachment).removed) {
                // signature is ok but attachment is removed
                throw NotFoundException("File with id $id not found")
            }
            if (info.user.banned) {
                // a banned user should not succeed here
                throw NotFoundException("File with id $id not found")
            }
            processFile(file, id, forceDownload ?: false)
            // Runs only after the file has been written, so a request that throws is never tagged
            // with the signer's login.
            MDC.put("username", "Signed by " + info.user.login)
        } catch (e: MalformedSignatureException) {
            logger.info("Malformed persistent file signature detected: " + e.message)
            logger.debug("", e)
            redirectToErrorPage()
        }
    }

    /**
     * Answers with a 301 to the application's attachment error page and flushes the buffer, so the
     * response is committed with no body.
     */
    private fun redirectToErrorPage() {
        response.status = 301
        response.setHeader("Location", BaseApplication.getNotNullRequest().contextPath + "/issue/attachment")
        response.flushBuffer()
    }

    /**
     * Files that fail isAccessible get the same 404 message as a missing file.
     */
    private fun processFile(file: XdPersistentFile, id: String, forceDownload: Boolean = false) {
        if (file.isAccessible()) {
            writeFileResponse(file, forceDownload)
            response.flushBuffer()
        } else {
            throw NotFoundException("File with id $id not found")
        }
    }

    private fun writeFileResponse(file: XdPersistentFile, forceDownload: Boolean) {
        val fileMeta = FileMeta(file)
        val fileStream = IndexedInputStream(file.content, file.size)

        if (!fileStream.hasContent) {
            val message = "No content found for persistent file ${file.name} [${file.xdId}]"
            logger.warn(message)
            throw NotFoundException(message)
        }

        // use closes the stored stream after either branch, including when copying fails part way.
        fileStream.content!!.use {
            val rangeHeader = request.getHeader("Range")

            // Set on both the full and the ranged path, before any body is written.
            response.setHeader("Content-Security-Policy", "default-src 'self'")

            if (rangeHeader == null) {
                response.setHeader("Accept-Ranges", "bytes")
                setContentDispositionHeader(response, fileMeta.mimeType, fileMeta.name, forceDownload)
                cacheForOneYear(response)
                response.setContentLength(fileStream.contentLength)
                IOUtils.copyLarge(fileStream.content, response.outputStream)
            } else {
                logger.debug("Range file request received: $rangeHeader")
                // Drops the six characters of "bytes=" without checking them, and only the first of
                // any comma-separated ranges is served. For a 1000-byte file, "bytes=-200" gives
                // 800-999 and "bytes=500-" gives 500-999.
                val rangeValue = rangeHeader.trim().drop("bytes=".length).substringBefore(",").trim()
                val fileLength = file.size
                var start = 0L
                var end = 0L
                try {
                    if (rangeValue.startsWith("-")) {
                        // suffix range: the last N bytes of the file
                        end = fileLength - 1
                        // For a 1000-byte file, "bytes=-1500" asks for more than exists and is
                        // clamped to start 0, so all 1000 bytes are served.
                        start = maxOf(0L, fileLength - rangeValue.substring(1).toLong())
                    } else {
                        // dropLastWhile removes the empty piece left by a trailing dash, so "500-"
                        // gives one element and the end defaults to the last byte.
                        val range = rangeValue.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        start = range[0].toLong()
                        end = if (range.size > 1) range[1].toLong() else fileLength - 1
                    }
                } catch (e: NumberFormatException) {
                    // An unparseable range yields 416 below.
                    start = 0L
                    end = -1L
                } catch (e: IndexOutOfBoundsException) {
                    start = 0L
                    end = -1L
                }
                // An end past the file is clamped. For a 1000-byte file, "bytes=900-5000" serves
                // 900-999, a length of 100.
                if (end > fileLength - 1) {
                    end = fileLength - 1
                }
                // A start beyond the file, such as "bytes=1200-" on 1000 bytes (start 1200, end
                // 999), fails this test and gets 416 with no Content-Range and no body.
                if (start <= end) {
                    val contentLength = end - start + 1
                    response.status = HttpServletResponse.SC_PARTIAL_CONTENT
                    setContentDispositionHeader(response, fileMeta.mimeType, fileMeta.name, forceDownload)
                    response.setContentLength(contentLength.toInt())
                    response.setHeader("Content-Range", "bytes $start-$end/$fileLength")
                    cacheForOneYear(response)
                    // copyLarge skips the first start bytes of the stream and then copies exactly
                    // contentLength bytes.
                    IOUtils.copyLarge(fileStream.content, response.outputStream, start, contentLength)
                } else {
                    response.status = HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE
                }
            }
        }
    }

    private fun setContentDispositionHeader(response: HttpServletResponse, mimeType: String?, fileName: String, forceDownload: Boolean) {
        // Only the text before the first space is kept, so "image/png extra" becomes "image/png".
        // A null type becomes application/octet-stream, which matches no entry in UNSAFE_MIMES.
        response.contentType = mimeType?.split(" ")?.get(0) ?: "application/octet-stream"

        val contentDisposition = StringBuilder().apply {
            // Without the "attachment; " prefix, the header carries only the file name, leaving
            // display inline to the client.
            if (isContentDispositionAttachment(response.contentType) || forceDownload) {
                append("attachment; ")
            }
        }

        val enc = StandardCharsets.US_ASCII.newEncoder()
        // Pure-ASCII names go in quoted as they are. Other names are percent-encoded as UTF-8 in
        // the RFC 5987 form, with commas escaped as %2C.
        if (enc.canEncode(fileName)) {
            contentDisposition.append("fileName=").append('"').append(fileName).append('"')
        } else {
            // When the name cannot form a URI, no file name is added, and the header holds at most
            // "attachment; ".
            getURIEncodedFileName(fileName)?.let {
                val asciiEncodedFileNameWithoutCommas = it.toASCIIString().replace(",".toRegex(), "%2C")
                contentDisposition.append("filename*=UTF-8''").append(asciiEncodedFileNameWithoutCommas)
            }
        }

        response.setHeader("Content-Disposition", contentDisposition.toString())
    }

    private fun isContentDispositionAttachment(mimeType: String?): Boolean {
        if (mimeType == null) return false

        val lower = mimeType.lowercase()
        return UNSAFE_MIMES.any { lower.contains(it.lowercase()) }
    }

    private fun getURIEncodedFileName(fileName: String): URI? {
        return try {
            // The name is passed as the path of a URI with no scheme, host or fragment, so
            // toASCIIString percent-encodes its illegal and non-ASCII characters.
            URI(null, null, fileName, null)
        } catch (e: URISyntaxException) {
            null
        }
    }

    /**
     * Pairs the nullable stored stream with its size as an Int. hasContent is false only when no
     * stream was returned.
     */
    class IndexedInputStream(bytes: InputStream?, size: Long) {
        val hasContent = bytes != null
        val content: InputStream? = bytes
        val contentLength = size.toInt()
    }
}
