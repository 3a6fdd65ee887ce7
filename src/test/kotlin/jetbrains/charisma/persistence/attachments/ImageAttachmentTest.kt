package jetbrains.charisma.persistence.attachments

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueAttachment
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ImageAttachmentTest {
    /**
     * A 640x480 PNG attachment of root's, stored raw with only its own constructor hook (secret, uuid): a new
     * attachment passes the licence's disk-space check, which no test can.
     */
    private fun newImage(): XdIssueAttachment {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", it) }
        return XdIssueAttachment.wrap(XdIssueAttachment.session.newEntity(XdIssueAttachment.entityType)).apply {
            constructor()
            name = "shot.png"
            mimeType = "image/png"
            content = png.toByteArray().inputStream()
            author = XdUser.findUser("root")
            created = System.currentTimeMillis()
            updated = created
        }
    }

    @Test
    fun `a new image attachment gets its dimensions on flush and a thumbnail that fits the thumbnail box`() {
        TestStart.started
        val image = TestStart.asUser("root") { newImage() }
        TestStart.asUser("root") {
            val dimension = imageSupport.getDimension(image)
            assertEquals(640 to 480, dimension.width to dimension.height)
            assertTrue(imageSupport.canResize(image))
            val thumbnail = imageSupport.calculateDimension(image.thumbnail!!)
            assertEquals(320 to 240, thumbnail.width to thumbnail.height)
        }
    }
}
