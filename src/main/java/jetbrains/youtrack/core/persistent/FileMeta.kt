package jetbrains.youtrack.core.persistent

import java.awt.Dimension
import javax.imageio.ImageIO
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

/**
 * What the image code needs to know of a stored file: its name, size and MIME type, and the image
 * format a thumbnail of it is written in.
 */
class FileMeta(val name: String, var size: Long, var mimeType: String?) {

    constructor(file: XdPersistentFile) : this(file.name, file.size, file.mimeType)

    constructor(entity: Entity) : this(entity.toXd<XdEntity>() as XdPersistentFile)

    private var pngByDefault = false

    /**
     * The image format name for ImageIO: the subtype of the MIME type, or png when that is unknown
     * to ImageIO and png was chosen as the default.
     */
    val format: String
        get() {
            val subtype = mimeType?.substringAfter('/', "")?.lowercase().orEmpty()
            return if (subtype.isNotEmpty() && ImageIO.getImageWritersByFormatName(subtype).hasNext()) subtype
            else if (pngByDefault || subtype.isEmpty()) "png" else subtype
        }

    fun usePngAsDefault() {
        pngByDefault = true
    }

    fun forcePng() {
        mimeType = "image/png"
    }

    companion object {
        /**
         * Images scaled by less than this ratio are drawn with the fast sampling thumbnail op; larger ratios use the
         * multi-step rescale.
         */
        const val MAX_RESAMPLING_RATIO = 0.25

        /**
         * Reads the image dimensions from the file content; -1 for each one that can't be read.
         */
        fun countDimension(file: XdPersistentFile, mimeType: String?): Dimension {
            val readers = mimeType?.let { ImageIO.getImageReadersByMIMEType(it) }
            val content = file.content ?: return Dimension(-1, -1)
            return content.use { stream ->
                ImageIO.createImageInputStream(stream)?.use { input ->
                    val reader = readers?.takeIf { it.hasNext() }?.next() ?: ImageIO.getImageReaders(input).let { if (it.hasNext()) it.next() else null }
                    try {
                        reader?.input = input
                        if (reader != null) Dimension(reader.getWidth(0), reader.getHeight(0)) else null
                    } catch (e: Exception) {
                        null
                    } finally {
                        reader?.dispose()
                    }
                } ?: Dimension(-1, -1)
            }
        }
    }
}
