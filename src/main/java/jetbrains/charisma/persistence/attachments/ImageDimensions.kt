package jetbrains.charisma.persistence.attachments

import jetbrains.youtrack.api.misc.ImageSupport

data class ImageDimensions(val w: Int, val h: Int) : ImageSupport.Dimension {
    override val width: Int
        get() = w
    override val height: Int
        get() = h

    /**
     * If either side is -1 the size counts as unknown. Otherwise 640x480 gives "rw=640&rh=480".
     */
    override val stringValue: String
        get() = if (w == -1 || h == -1) NoDimension.stringValue else "rw=$w&rh=$h"

    companion object {
        // reads one side from the stored form "rw=640&rh=480"; null when it isn't there
        private fun parse(metaData: String, key: String): Int? =
            metaData.split('&').firstOrNull { it.startsWith("$key=") }?.substring(key.length + 1)?.toIntOrNull()

        fun parseWidth(metaData: String): Int? = parse(metaData, "rw")
        fun parseHeight(metaData: String): Int? = parse(metaData, "rh")
    }
}

/**
 * The size of a file that is no image or whose size could not be read.
 */
object NoDimension : ImageSupport.Dimension {
    override val width: Int get() = -1
    override val height: Int get() = -1
    override val stringValue: String get() = ""
}
