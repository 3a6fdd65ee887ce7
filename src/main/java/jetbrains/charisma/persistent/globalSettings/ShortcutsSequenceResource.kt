/*
 * Exposes a shortcut-set collection as a REST sequence resource: getAll reads the collection from
 * parent through property, and each element is served as its own sub-resource. Every set except
 * the one with id "Default" also gets a DELETE endpoint. Uploads pass a size check, then
 * validation, then installation through SuppliedShortcuts. The export and "plain" endpoints
 * serialize the current shortcuts to indented JSON.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets
import javax.ws.rs.BadRequestException
import javax.ws.rs.Consumes
import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import jetbrains.charisma.persistent.applicationMetaData
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.charisma.shortcuts.ShortcutsUtil
import jetbrains.charisma.shortcuts.SuppliedShortcuts
import jetbrains.charisma.ssl.keystore.keyContainer
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources
import jetbrains.youtrack.core.security.Permission
import kotlin.reflect.KProperty1
import mu.KLogging
import org.apache.commons.io.IOUtils
import org.glassfish.jersey.media.multipart.FormDataContentDisposition
import org.glassfish.jersey.media.multipart.FormDataParam

@Produces(MediaType.APPLICATION_JSON)
class ShortcutsSequenceResource(val parent: ShortcutSettings,
                                val property: KProperty1<ShortcutSettings, Collection<ShortcutsDescriptor>>) : SequenceGetter<ShortcutsDescriptor> {

    companion object : KLogging()

    override fun getAll(): Sequence<ShortcutsDescriptor> {
        return property.get(parent).asSequence()
    }

    override fun getElementResource(element: ShortcutsDescriptor): Any {
        return when (element.id) {
            // the supplied default set gets no delete endpoint
            "Default" -> singleValueWithSubResources(element)
            else -> object : SingleValueWithSubResources<ShortcutsDescriptor>(element), EntityRemover<ShortcutsDescriptor> {

                // Removal arrives as a set to null, so any non-null value is rejected. After
                // deleting the set by id, the server-wide "serverShortcuts" property is cleared if
                // it named that id, so it does not point at a removed set.
                override fun doSet(value: ShortcutsDescriptor?): ShortcutsDescriptor? {
                    if (value != null) {
                        throw IllegalArgumentException()
                    }
                    val id = element.id
                    SuppliedShortcuts.delete(id)
                    if (applicationMetaData.getProperty("serverShortcuts") == id) {
                        PrimitiveAssociationSemantics.set(applicationMetaData, "serverShortcuts", null)
                    }
                    return null
                }

                // Only a logged-in user with ADMIN_UPDATE_APP may delete a shortcut set.
                override fun assertDeleteAccess() {
                    assertAccess(loggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP))
                }

                @DELETE
                @Produces(MediaType.APPLICATION_JSON)
                override fun delete(): Response {
                    return super<EntityRemover>.delete()
                }
            }
        }
    }

    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    fun submitNewShortcuts(@FormDataParam("file") fileInputStream: InputStream,
                           @FormDataParam("file") contentDispositionHeader: FormDataContentDisposition): Response {
        // The "maxUploadFileSize" property must be set; if it is null, the non-null assertion
        // throws.
        val maxSize = (applicationMetaData.getProperty("maxUploadFileSize") as Long?)!!
        // This rejects early on the size the client declared in the form part.
        if (maxSize < contentDispositionHeader.size) {
            throw BadRequestException("exceeded-max-file-upload-size")
        }

        val stream = ByteArrayOutputStream()
        // Copying at most maxSize + 1 bytes catches a body larger than declared without reading
        // all of it. For example, with maxSize 1000 and a 5000-byte body, 1001 bytes are copied
        // and the check below rejects the upload.
        IOUtils.copyLarge(fileInputStream, stream, 0, maxSize + 1)
        stream.close()
        if (stream.size() > maxSize) {
            throw BadRequestException("exceeded-max-file-upload-size")
        }
        // The bytes are kept in memory because the content is read twice: once to validate and
        // once to install.
        val bytes = stream.toByteArray()
        val shortcuts = ShortcutsUtil.validate(contentDispositionHeader.fileName,
                ByteArrayInputStream(bytes))
        // A null result from validate skips this block and ends in the "invalid-shortcuts" error
        // below.
        shortcuts?.let {
            // An upload whose title equals the supplied defaults' title is renamed before it is
            // installed.
            if (SuppliedShortcuts.defaults.title == shortcuts.title) {
                shortcuts.title = "Modified defaults"
            }
            val savedShortCuts = SuppliedShortcuts.manuallyInstall(ByteArrayInputStream(bytes),
                    contentDispositionHeader.fileName, shortcuts.title)
            logger.info { "Uploaded shortcuts: ${savedShortCuts.id} is new: ${savedShortCuts.isNew}" }
            fileInputStream.close()
            return Response.status(200).build()
        }
        throw BadRequestException("invalid-shortcuts")
    }

    @GET
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @Path("export")
    fun exportCurrentShortcuts(): Response {
        val shortcuts = ShortcutsUtil.exportCurrent()
        // The download file name is the current set's title plus ".json".
        return Response.ok(asString(shortcuts), MediaType.APPLICATION_OCTET_STREAM)
                .header("Content-Disposition", "attachment; filename=\"" + shortcuts.title + ".json" + "\"")
                .encoding(StandardCharsets.UTF_8.toString())
                .build()
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("plain")
    fun currentShortcuts(): Response = Response.ok(asString(Holder(keyContainer.keyStrokes.toList()))).build()

    private fun asString(obj: Any): String {
        // A new mapper is built on each call; NON_EMPTY leaves null and empty values out of the
        // output.
        val mapper = ObjectMapper().apply {
            setSerializationInclusion(JsonInclude.Include.NON_EMPTY)
            enable(SerializationFeature.INDENT_OUTPUT)
        }
        return mapper.writeValueAsString(obj)
    }

    private class Holder(val keymap: List<Any>)

}
