/*
 * Reports pixel dimensions for attachments and decides whether an image may be resized or its
 * stored thumbnail reused. getDimension reads dimensions cached in the attachment's metadata
 * string. calculateDimension measures the content instead, trying ImageMagic first and FileMeta
 * second. canResize combines the cached dimension with a MIME whitelist and a configurable pixel
 * cap.
 */
package jetbrains.charisma.persistence.attachments

import java.util.Locale

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.api.misc.ImageSupport
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.persistent.XdBaseAttachment
import org.springframework.stereotype.Component

@Component("imageSupport")
class ImageSupportImpl : ImageSupport {
    override fun getDimension(file: XdPersistentFile): ImageSupport.Dimension {
        // A file that is not an XdBaseAttachment fails the cast with ClassCastException; missing
        // metadata yields NoDimension.
        return (file as XdBaseAttachment).metaData?.let {
            dimensionFromString(it)
        } ?: NoDimension
    }

    override fun canResize(file: XdPersistentFile): Boolean {
        val dimension = getDimension(file)
        // Locale.ROOT lowercasing lets "IMAGE/PNG" match; a null MIME type is not in the list, so
        // the method returns false.
        if (file.mimeType?.lowercase(Locale.ROOT) !in thumbnailsSupportedMimeTypes) {
            return false
        }
        // The product is taken as Long to avoid Int overflow; with the default cap, 8000x8000
        // passes and 8001x8000 does not.
        return dimension.height.toLong() * dimension.width <= ConfigurationParameter.getParameter(MAX_ATTACHMENT_TO_RESIZE)?.toLong() ?: 64000000L
    }

    override fun calculateDimension(file: XdPersistentFile): ImageSupport.Dimension {
        // A null from withContent falls back to FileMeta, where -1 in either dimension means
        // unknown.
        return file.withContent {
            ImageMagic.dimensionsOf(it)
        } ?: (FileMeta.countDimension(file, file.mimeType).let { dim ->
            if (dim.width != -1 && dim.height != -1) ImageDimensions(dim.width, dim.height) else NoDimension
        })
    }

    // The stored thumbnail serves a request it is large enough for; otherwise none is given and the original is scaled.
    override fun tryCreateThumbnail(attachment: XdBaseAttachment, width: Int, height: Int): ImageSupport.Thumbnail {
        // The thumbnail's content is measured on each call; a 200x150 thumbnail serves 100x100 but
        // not 300x100.
        val thumb = attachment.thumbnail?.takeIf { val d = calculateDimension(it); width <= d.width && height <= d.height }
        return ImageSupport.Thumbnail(thumb)
    }

    // Metadata holds the two dimensions separated by '&', each value after a 3-character prefix
    private fun dimensionFromString(str: String): ImageSupport.Dimension {
        // Trailing empty parts are dropped, so "abc640&abc480&" still gives 640x480; a part
        // shorter than 3 characters or a non-number throws.
        val parts = str.split(AMP, 0).dropLastWhile { it.isEmpty() }
        return if (parts.size == 2)
            ImageDimensions(parts[0].substring(3).toInt(), parts[1].substring(3).toInt())
        else
            NoDimension
    }

    companion object {
        val AMP = "&".toRegex()
        const val MAX_ATTACHMENT_TO_RESIZE = "jetbrains.youtrack.attachments.maxDimensionToResize"

        private val thumbnailsSupportedMimeTypes = listOf(
                "image/jpeg",
                "image/tiff",
                "image/bmp",
                "image/jpg",
                "image/bpm",
                "image/png",
                "image/gif",
                "image/svg+xml",
                "image/vnd.adobe.photoshop"
        )
    }
}
