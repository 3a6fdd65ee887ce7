package jetbrains.charisma.persistence.attachments

import com.mortennobel.imagescaling.MultiStepRescaleOp
import java.awt.image.BufferedImage

/**
 * Multi-step rescaling whose target, when none is given, is allocated like the other large images.
 */
class BigImageMultiStepRescaleOp(width: Int, height: Int) : MultiStepRescaleOp(width, height) {
    override fun doFilter(src: BufferedImage, dest: BufferedImage?, dstWidth: Int, dstHeight: Int): BufferedImage =
        super.doFilter(src, dest ?: BigBufferedImage.allocate(src.colorModel, dstWidth, dstHeight), dstWidth, dstHeight)
}
