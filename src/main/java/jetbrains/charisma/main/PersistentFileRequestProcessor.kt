/*
 * Serves stored files requested under the "_persistent" path, either whole or, when an HTTP Range
 * header is present, as a single byte range. processRequest runs inside a transaction and resolves
 * the "file" event parameter to a PersistentFile entity. getFileResponse then asks getImageInput
 * for a stream, which is the raw blob or a resized thumbnail depending on the w, h and c
 * parameters. It returns a ResponseAction that writes that stream later. When a thumbnail is
 * served, FileMeta is adjusted first so that the MIME type and size in the headers match the bytes
 * actually sent.
 */
package jetbrains.charisma.main

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import java.io.InputStream
import javax.servlet.http.HttpServletResponse
import jetbrains.charisma.persistence.attachments.getImageSupport
import jetbrains.charisma.persistence.attachments.getThumbnail
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory
import jetbrains.mps.webr.runtime.url.RequestUri
import jetbrains.mps.webr.runtime.cache.CacheControlUtil
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment
import kotlinx.dnq.toXd
import mu.KLogging
import org.apache.commons.io.IOUtils
import jetbrains.youtrack.spring.controller.BaseApplication
import webr.framework.controller.ControllerOperations
import webr.framework.controller.requestProcessor.RequestProcessor
import webr.framework.runtime.response.ResponseAction

class PersistentFileRequestProcessor : RequestProcessor {
    /**
     * Backing store for dependentRequestProcessors; reading the property before anything is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var _dependentRequestProcessors: Map<RequestProcessor, String>

    override var dependentRequestProcessors: Map<RequestProcessor, String>
        get() = _dependentRequestProcessors
        set(precedingRequestProcessors) {
            _dependentRequestProcessors = precedingRequestProcessors
        }

    override fun isApplicable(requestUri: RequestUri): Boolean {
        // Matches only when the first URI element is "_persistent", ignoring case.
        return "_persistent".equals(requestUri.getElement(0), ignoreCase = true)
    }

    override fun processRequest(requestUri: RequestUri): ResponseAction = transactional {
        // A missing parameter, or an entity that is not a PersistentFile, yields null and so a
        // not-found response.
        val persistentFile = DnqUtils.cast(ControllerOperations.getEventParameter("file", Entity::class.java), "PersistentFile")
        if (persistentFile != null) {
            return@transactional getFileResponse(persistentFile)
        } else {
            val file = BaseApplication.getRequest().getParameter("file")
            // The message echoes the raw request parameter, since no entity could be resolved to
            // name the file.
            return@transactional ResponseFactory.getInstance().getNotFoundResponse("Persistent file wasn't found [$file]")
        }
    }

    private fun getFileResponse(file: Entity): ResponseAction {
        val fileMeta = FileMeta(file)
        val factory = ResponseFactory.getInstance()
        // The stream is opened here, while the transaction is active, but it is only read when the
        // returned action's doAction runs.
        val imageInput = getImageInput(file, fileMeta)

        return if (imageInput != null) {
            // The entity's "trusted" property defaults to false when unset and is passed to the
            // whole-file response.
            val trusted = PrimitiveAssociationSemantics.get(file, "trusted", Boolean::class.java, null) as Boolean? ?: false
            object : ResponseAction {
                override fun doAction(response: HttpServletResponse) {
                    val rangeHeader = BaseApplication.getRequest().getHeader("Range")
                    if (rangeHeader == null) {
                        response.setHeader("Accept-Ranges", "bytes")
                        // Without a Range header the whole stream is sent, and Accept-Ranges tells
                        // the client it may ask for byte ranges.
                        factory.getSendFileResponse(fileMeta.mimeType, fileMeta.name, imageInput, true, fileMeta.size, trusted).doAction(response)
                    } else imageInput.use {
                        logger.debug("Range file request received: $rangeHeader")
                        // The first six characters are dropped as the "bytes=" prefix, and only
                        // the first of any comma-separated ranges is parsed.
                        val stringRange = rangeHeader.trim().substring("bytes=".length).substringBefore(",").trim()
                        val fileLength = fileMeta.size
                        var start: Long = 0
                        var end: Long = 0
                        if (stringRange.startsWith("-")) {
                            // suffix range: the last N bytes of the file
                            end = fileLength - 1
                            start = Math.max(0L, fileLength - stringRange.substring("-".length).toLong())
                        } else {
                            // For example, "500-" splits into "500" and an empty string; the empty
                            // tail is dropped, so with a size of 1000 the end falls back to 999.
                            val range = stringRange.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            start = range[0].toLong()
                            end = if (range.size > 1) range[1].toLong() else fileLength - 1
                        }
                        // Clamps an end past the file, for example "0-5000" on a 1000-byte file
                        // becomes 0-999.
                        end = Math.min(end, fileLength - 1)

                        // When start is past end, the range can't be satisfied.
                        if (start <= end) {
                            // Trace for "500-999" on a 1000-byte file: the length is 500, and
                            // Content-Range is "bytes 500-999/1000".
                            val contentLength = end - start + 1
                            response.status = javax.servlet.http.HttpServletResponse.SC_PARTIAL_CONTENT
                            response.setHeader("Content-Length", contentLength.toString())
                            response.setHeader("Content-Range", "bytes $start-$end/$fileLength")
                            response.setHeader("Content-Type", fileMeta.mimeType)
                            CacheControlUtil.setHeaders(response, true)
                            // Skips start bytes of the stream and then copies exactly
                            // contentLength bytes.
                            IOUtils.copyLarge(imageInput, response.outputStream, start, contentLength)
                        } else {
                            response.status = HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE
                            // The "*" form reports only the total length, as HTTP requires for a
                            // 416 response.
                            response.setHeader("Content-Range", "bytes */$fileLength")
                        }
                    }
                }
            }
        } else {
            factory.getNotFoundResponse("File ${fileMeta.name} was not found")
        }
    }

    private fun getImageInput(persistentFile: Entity, fileMeta: FileMeta): InputStream? {
        // A missing dimension means unbounded, so giving only w resizes by width alone.
        val width = ControllerOperations.getEventParameter("w", Int::class.java) ?: Int.MAX_VALUE
        val height = ControllerOperations.getEventParameter("h", Int::class.java) ?: Int.MAX_VALUE
        val cropped = ControllerOperations.getEventParameter("c", Boolean::class.java) ?: true
        // The raw content is returned when neither dimension is given, or when either is zero or
        // negative.
        if ((width == Int.MAX_VALUE && height == Int.MAX_VALUE) || (width <= 0 || height <= 0)) {
            return PrimitiveAssociationSemantics.getBlob(persistentFile, "content")
        }
        // Issue attachments first try the attachment image support; if it yields no thumbnail,
        // control falls through to the generic getThumbnail below.
        if (persistentFile.type == "IssueAttachment") {
            val imageSupport = getImageSupport()
            if (!imageSupport.canResize(persistentFile.toXd<XdPersistentFile>())) {
                return PrimitiveAssociationSemantics.getBlob(persistentFile, "content")
            }
            val thumbnail = imageSupport.tryCreateThumbnail(persistentFile.toXd<XdBaseAttachment>(), width, height)
            val thumb = thumbnail.thumb
            if (thumb != null) {
                syncFileMetaWithThumbnail(fileMeta, thumb)
                return thumb.content
            }
        }
        return persistentFile.toXd<XdPersistentFile>().getThumbnail(width, height, cropped, fileMeta)
    }

    private fun syncFileMetaWithThumbnail(fileMeta: FileMeta, thumbnail: XdAttachmentThumbnail) {
        // For formats that are converted to PNG, the served bytes are PNG, so the MIME type and
        // size are rewritten to match the thumbnail.
        if (XdAttachmentThumbnail.formatsToConvertToPNG.contains(fileMeta.mimeType?.toLowerCase())) {
            fileMeta.forcePng()
            fileMeta.size = thumbnail.size
        }
    }

    init {
        // Registers MIME types to be served with an attachment content disposition; the plus signs
        // are escaped as in regular expression patterns.
        ResponseFactory.setMimeForContentDispositionAttachment("application/xml")
        ResponseFactory.setMimeForContentDispositionAttachment("application/xhtml\\+xml")
        ResponseFactory.setMimeForContentDispositionAttachment("application/x-shockwave-flash")
        ResponseFactory.setMimeForContentDispositionAttachment("application/vnd.adobe.flash.movie")
        ResponseFactory.setMimeForContentDispositionAttachment("image/svg\\+xml")
    }

    companion object : KLogging()
}
