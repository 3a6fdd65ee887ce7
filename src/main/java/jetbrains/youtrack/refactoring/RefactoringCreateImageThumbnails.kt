/*
 * Walks every attachment in batches and looks up thumbnails whose imageFile link points at it. The
 * first thumbnail becomes the attachment's thumbnail and has its imageFile link cleared, and any
 * other matching thumbnails are deleted.
 */
package jetbrains.youtrack.refactoring

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.first
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

@Suppress("unused")
class RefactoringCreateImageThumbnails : XdRefactoring() {
  override fun apply() {
    XdBaseAttachment.all().processInBatches { attachment ->
      val thumbnails = XdAttachmentThumbnail.query(LinkEqual("imageFile", attachment.entity))
      if (thumbnails.isNotEmpty) {
        val thumbnail = thumbnails.first()
        // Copied into a list before the link is cleared, so the set of thumbnails to delete is
        // fixed first.
        val duplicates = thumbnails.drop(1).asSequence().toList()
        attachment.thumbnail = thumbnail
        val linkName = "imageFile"
        DirectedAssociationSemantics.setToOne(thumbnail.entity, linkName, null)
        duplicates.forEach { it.delete() }
      }
    }
    markApplied()
  }
}
