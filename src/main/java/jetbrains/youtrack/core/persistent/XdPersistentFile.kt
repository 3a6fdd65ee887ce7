/*
 * Models a stored file as an entity whose bytes live in the blob property "content", next to its
 * name, extension, size, charset, MIME type and a boolean flag. The companion factories create the
 * entity, write content from a File (set directly as a blob) or from a stream (through the
 * property), and then apply the name through the legacy type. Before each flush, size is
 * recomputed from the blob whenever content changed, so it follows every way of setting content.
 * Thumbnails need content that is already flushed.
 */
package jetbrains.youtrack.core.persistent

import java.io.File
import java.io.InputStream

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.persistence.attachments.getImageThumbnailSafe
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.teamsys.dnq.runtime.files.PersistentFileImpl
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMpsIgnore
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.legacy.XdLegacyEntityType

import kotlin.jvm.JvmOverloads

import kotlinx.dnq.XdEntity
import kotlinx.dnq.simple.containsNone
import kotlinx.dnq.xdBlobProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

import mu.KLoggable
import mu.KLogging

/**
 * This is common ancestor for all persistent files which are available in YouTrack
 */
@ApiClass
@ApiDoc("Represents the common ancestor for all persistent files that are available in YouTrack.")
open class XdPersistentFile(entity: Entity) : XdEntity(entity) {
    companion object : XdLegacyEntityType<PersistentFileImpl, XdPersistentFile>(), KLoggable by KLogging() {
        /** A new file named [name] that holds the content of [content]. */
        fun new(content: File, name: String) = new {
            // The file is handed straight to the entity as a blob instead of being opened as a
            // stream.
            PrimitiveAssociationSemantics.setBlob(entity, "content", content)
            withName(name)
        }

        /** A new file named [name] that holds what [content] yields. */
        fun new(content: InputStream, name: String) = new {
            this.content = content
            withName(name)
        }
    }

    open var content: InputStream? by xdBlobProp()

    /**
     * A negative blob size means there is no blob, so empty content of size 0 still counts as
     * present.
     */
    val hasContent: Boolean get() = entity.getBlobSize("content") >= 0

    /** Runs [block] on the content and closes it; null when there is no content. */
    fun <T> withContent(block: (InputStream) -> T): T? = content?.use(block)

    @ApiProperty(access = [ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW), ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    @ApiDoc("The name of the file.")
    var name by xdRequiredStringProp {
        // A name containing a slash or backslash is rejected, so a name can never carry a path
        // separator.
        containsNone("/\\")
    }

    @ApiProperty(access = [ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW)])
    @ApiDoc("The extension that defines the file type.")
    var extension by xdStringProp()

    @ApiProperty(
            access = [ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW),
                ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    @ApiDoc("The size of the attached file in bytes.")
    var size by xdLongProp()


    @ApiProperty(
            access = [ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW),
                ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    @ApiDoc("The charset type of the file. Only applicable to text files.")
    @ApiSince("2019.2.53994")
    @ApiMpsIgnore
    var charset by xdStringProp()

    @ApiProperty(access = [ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW), ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    @ApiDoc("The MIME type of the file.")
    @ApiSince("2019.2.53994")
    @ApiMpsIgnore
    var mimeType by xdStringProp()

    var trusted by xdBooleanProp()

    /**
     * Records the size of new content, however it was set.
     */
    override fun beforeFlush() {
        // A missing blob reports a negative size, which is stored as 0; for example, -1 becomes 0.
        if (hasChanges("content")) size = entity.getBlobSize("content").coerceAtLeast(0)
    }

    @JvmOverloads
    fun getThumbnail(maxWidth: Int, maxHeight: Int, cropped: Boolean, fileMeta: FileMeta = FileMeta(entity)): InputStream {
        // A new entity, or one whose content has changed but is not flushed, has no stored blob to
        // read back, so preview is refused.
        if (entity is TransientEntity && ((entity as TransientEntity).isNew || (entity as TransientEntity).hasChanges("content"))) {
            throw UnsupportedOperationException("Can't preview un-flushed file content")
        }

        // Opens the content again inside its own store transaction, so the thumbnail code reads a
        // stream separate from the one held below.
        val contentGetter = {
            val store = entity.store as TransientEntityStore
            store.transactional(true) {
                this.content!!
            }
        }

        // If a thumbnail is produced, the already opened original stream is closed and the
        // thumbnail is returned. If not, that original stream is returned as is. With no content
        // at all, IllegalStateException is thrown.
        return this.content?.let { content ->
            getImageThumbnailSafe(maxWidth, maxHeight, cropped, fileMeta, contentGetter)?.also {
                content.close()
            } ?: content

        } ?: throw IllegalStateException("No file content")
    }

    val isImage: Boolean
        get() {
            // Delegates to the legacy type's implementation for this entity.
            return (getMpsType(this) as PersistentFileImpl).isImage(entity)
        }

    /**
     * Naming goes through the legacy implementation rather than assigning name directly.
     */
    fun withName(name: String) {
        (getMpsType(this) as PersistentFileImpl).setName(name, entity)
    }
}
