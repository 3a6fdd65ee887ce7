package jetbrains.youtrack.api.misc

import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment

interface ImageSupport {
    fun getDimension(file: XdPersistentFile): Dimension

    fun canResize(file: XdPersistentFile): Boolean

    fun calculateDimension(file: XdPersistentFile): Dimension

    /**
     * A stored thumbnail of the attachment that serves the requested size, if one can be had.
     */
    fun tryCreateThumbnail(attachment: XdBaseAttachment, width: Int, height: Int): Thumbnail

    interface Dimension {
        val width: Int
        val height: Int

        /**
         * The form kept in an attachment's metaData, e.g. "rw=640&rh=480".
         */
        val stringValue: String
    }

    class Thumbnail(val thumb: XdAttachmentThumbnail?)
}
