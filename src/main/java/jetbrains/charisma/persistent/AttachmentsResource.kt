/*
 * Accepts multipart uploads that create attachments on a parent entity, and streams all of the
 * parent's accessible attachments back as one zip. In postAttachment, each part is read in order.
 * A field name seen for the first time becomes a new attachment through newAttachment and
 * getFileItem. A later part with the same field name is read as JSON metadata when JSON headers
 * have been captured. After all parts are read, that metadata is merged into the matching
 * attachment. Subclasses supply how attachments are created, added to the parent and named in the
 * zip.
 */
package jetbrains.charisma.persistent

import java.io.BufferedOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.BadRequestException
import javax.ws.rs.Consumes
import javax.ws.rs.GET
import javax.ws.rs.InternalServerErrorException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.ProcessingException
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.MultivaluedHashMap
import javax.ws.rs.core.Response
import javax.ws.rs.core.StreamingOutput

import jetbrains.charisma.service.UniqueNameUtil
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.kt
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.misc.FileUploadParams
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlin.reflect.KMutableProperty1

import mu.KLoggable
import mu.KLogging

import org.apache.commons.fileupload.FileItemHeaders
import org.apache.commons.fileupload.FileItemIterator
import org.apache.commons.fileupload.FileItemStream
import org.apache.commons.fileupload.FileUploadBase
import org.apache.commons.fileupload.FileUploadException
import org.apache.commons.fileupload.disk.DiskFileItem
import org.apache.commons.fileupload.disk.DiskFileItemFactory
import org.apache.commons.fileupload.servlet.ServletFileUpload
import org.apache.commons.io.IOUtils
import org.glassfish.jersey.media.multipart.internal.LocalizationMessages
import org.glassfish.jersey.message.MessageBodyWorkers

abstract class AttachmentsResource<T : DatabaseEntity, A : Attachment>(parent: T,
                                                                       property: KMutableProperty1<T, out Collection<A>>,
                                                                       meta: MetaData<T, out Collection<A>>,
                                                                       val attachmentClass: Class<out A>) : XodusChildEntitySequenceResource<T, A>(parent, property, meta), KLoggable by KLogging() {

    /**
     * Media type and empty annotation array passed both to the reader lookup and to readFrom in
     * getAttachmentMeta.
     */
    internal val jsonMediaType = MediaType.APPLICATION_JSON_TYPE
    internal val annotations = arrayOf<Annotation>()

    /**
     * Type that a JSON metadata part is deserialized into.
     */
    protected abstract val clazz : Class<A>

    /**
     * Looked up from the ServiceLocator on every access rather than cached.
     */
    val params: FileUploadParams
        get() = ServiceLocator.getBean("fileUploadParams") as FileUploadParams

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    fun postAttachment(@Context request: HttpServletRequest,
                       @Context messageBodyWorkers: MessageBodyWorkers): Collection<Attachment> {
        // Checked before any part of the request body is read.
        assertUpdateAccess()

        // Both maps are keyed by form field name, so a later file part with the same name replaces
        // the earlier entry.
        val attachmentsMap = HashMap<String, Attachment>()
        val attachmentsMetaMap = HashMap<String, Attachment>()

        params.initTempFolder()
        // Items up to thresholdSize stay in memory and larger ones are written to tempFolder,
        // which is prepared by the previous call.
        val factory = DiskFileItemFactory(params.thresholdSize, params.tempFolder)
        var jsonHeadersFound: FileItemHeaders? = null
        // The callback stores headers handed over by the upload, and the loop reads them to decide
        // whether a repeated field is metadata.
        val upload = AttachmentsServletFileUpload(factory) { jsonHeadersFound = it }

        try {
            upload.getItemIterator(request).forEach {
                val jsonHeaders = jsonHeadersFound
                val formKey = it.fieldName
                if (attachmentsMap.containsKey(formKey) && jsonHeaders != null) {
                    attachmentsMetaMap[formKey] = getAttachmentMeta(jsonHeaders, messageBodyWorkers, it)
                } else {
                    attachmentsMap[formKey] = upload.newAttachment(it)
                }
            }
        } catch (e: FileUploadBase.FileSizeLimitExceededException) {
            // Must come before the FileUploadException branch, since the per-file size exception
            // is a subclass of it; the client gets a localized 400 with the permitted size.
            throw LocalizedBadRequestException("Attachment.max_file_size_error", e.permittedSize)
        } catch (e: FileUploadException) {
            throw BadRequestException(e.message)
        } catch (e: FileUploadBase.FileUploadIOException) {
            logger.error(e) { "Failed to upload attachment" }
            throw InternalServerErrorException(e.message)
        }

        // Returns every created attachment, updated from its metadata part when one was read under
        // the same field name.
        return attachmentsMap.map { (name, db) ->
            attachmentsMetaMap[name]?.let { db.updateFrom(it) }
            db
        }
    }

    /**
     * Falls back to the form field name when the part carries no file name, and registers the
     * created entity with the parent through addAttachment.
     */
    fun ServletFileUpload.newAttachment(stream: FileItemStream): A {
        val fileItem = getFileItem(stream, params.maxFileUploadSize)
        val fileName = stream.name ?: stream.fieldName
        return createXdAttachment(fileItem, fileName) { addAttachment(this.entity) }.entity.kt(attachmentClass)!! as A
    }

    /**
     * Create database attachment with given [fileItem] and [fileName], then apply specified [init] function on it
     */
    protected abstract fun createXdAttachment(fileItem: DiskFileItem, fileName: String, init: (XdAttachment.() -> Unit)? = {}): XdAttachment

    protected abstract fun addAttachment(attachment: Entity)

    @GET
    @Path("/all")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    fun downloadAllAttachmentsAsSingleZipFile(): Response {
        // Only attachments the caller can access go into the zip.
        val attachments = getAll().filter { it.canAccess() }
        // Shared across all entries so that generateUniqueName can give repeated attachment names
        // distinct zip entry names.
        val uniqueNames = HashSet<String>()
        // Runs when the response body is written, after this method has returned.
        val output = StreamingOutput { outputStream ->
            try {
                val zip = ZipOutputStream(BufferedOutputStream(outputStream))
                attachments.forEach {
                    val name = UniqueNameUtil.generateUniqueName(it.name!!, uniqueNames)
                    val zipEntry = ZipEntry(name)
                    zip.putNextEntry(zipEntry)
                    IOUtils.copyLarge(it.entity.getBlob("content"), zip)
                    zip.closeEntry()
                }
                zip.close()
            } catch (t: Throwable) {
                // Failures while streaming are only logged, because the response is already being
                // sent.
                logger.error("Failed to geneated all attachments.zip for entity " + parent.id, t)
            } finally {
                // Runs on success and failure alike, so the container stream is always flushed and
                // closed.
                outputStream?.flush()
                outputStream?.close()
            }
        }

        val response = Response.ok().entity(output)
        response.header("Content-Disposition", "attachment; filename=\"${getZipFileName()}.zip\"")
        return response.build()
    }

    protected abstract fun getZipFileName(): String

    /**
     * Finds a JAX-RS reader for clazz as JSON, or throws IllegalArgumentException when none
     * exists. It then copies the part headers into a multimap, keeping one value per name, and
     * deserializes the part body. An IOException while reading becomes a ProcessingException.
     */
    private fun getAttachmentMeta(jsonHeaders: FileItemHeaders,
                                  messageBodyWorkers: MessageBodyWorkers,
                                  stream: FileItemStream): Attachment {
        val messageBodyReader = messageBodyWorkers.getMessageBodyReader(clazz, clazz, annotations, jsonMediaType)
                ?: throw IllegalArgumentException(LocalizationMessages.NO_AVAILABLE_MBR(clazz, jsonMediaType))

        return try {
            val headersMultiMap = MultivaluedHashMap<String, String>()
            jsonHeaders.headerNames.forEach { name -> headersMultiMap.putSingle(name, jsonHeaders.getHeader(name)) }
            @Suppress("UNCHECKED_CAST")
            messageBodyReader.readFrom(clazz, clazz, annotations, jsonMediaType, headersMultiMap, stream.openStream())
        } catch (ioe: IOException) {
            throw ProcessingException(LocalizationMessages.ERROR_READING_ENTITY(String::class.java), ioe)
        } as Attachment
    }

    /**
     * Walks the iterator strictly in order, since a streamed part can only be read before the
     * iterator moves on; this is why each part is consumed inside the loop body.
     */
    internal inline fun FileItemIterator.forEach(operation: (FileItemStream) -> Unit) {
        while (this.hasNext())
            operation(this.next())
    }
}
