package jetbrains.charisma.persistence.attachments

import java.awt.image.BufferedImage
import java.awt.image.ColorModel

/**
 * Allocation and release of the large images that thumbnail scaling works on.
 */
object BigBufferedImage {
    fun allocate(colorModel: ColorModel, width: Int, height: Int): BufferedImage =
        BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(width, height), colorModel.isAlphaPremultiplied, null)

    fun dispose(image: BufferedImage) {
        image.flush()
    }
}
