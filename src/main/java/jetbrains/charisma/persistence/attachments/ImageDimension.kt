package jetbrains.charisma.persistence.attachments

import jetbrains.youtrack.api.misc.ImageSupport

data class ImageDimension(val w: Int, val h: Int) : ImageSupport.Dimension {
    override val width: Int
        get() = w
    override val height: Int
        get() = h

    /**
     * If either side is -1 the size counts as unknown. Otherwise 640x480 gives "rw=640&rh=480".
     */
    override val stringValue: String
        get() = if (w == -1 || h == -1) NoDimension.stringValue else "rw=$w&rh=$h"
}
