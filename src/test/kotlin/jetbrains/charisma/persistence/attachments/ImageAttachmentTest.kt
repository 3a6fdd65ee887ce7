package jetbrains.charisma.persistence.attachments

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueAttachment
import kotlinx.dnq.util.findById
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ImageAttachmentTest {
    @Test
    fun `an uploaded image gets its dimensions and a thumbnail that fits the thumbnail box`() {
        val issue = TestStart.postIssue(TestStart.postProject("Imaged", "IMG"), "With a shot")
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", it) }
        val (status, answer) = TestStart.request("POST", "issues/$issue/attachments?fields=id", user = "root", files = mapOf("shot.png" to png.toByteArray()))
        assertEquals(200, status, answer)
        val image = TestStart.json("GET", "issues/$issue/attachments?fields=id,imageDimensions(width,height),thumbnailURL").single()
        assertEquals(640 to 480, image["imageDimensions"].run { get("width").asInt() to get("height").asInt() })
        val (thumbnailStatus, _, headers) = TestStart.request("GET", image["thumbnailURL"].asText().substringAfter("/api/"), user = "root")
        assertEquals(200 to "image/png", thumbnailStatus to headers["Content-Type"])
        transactional {
            val attachment = XdIssueAttachment.findById(image["id"].asText())
            assertTrue(imageSupport.canResize(attachment))
            val thumbnail = imageSupport.calculateDimension(attachment.thumbnail!!)
            assertEquals(320 to 240, thumbnail.width to thumbnail.height)
        }
    }
}
