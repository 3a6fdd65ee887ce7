/*
 * Builds and rebuilds a 378 by 240 thumbnail for attachments whose image support can resize them.
 * This happens on add and whenever stored content changes. The companion's updateThumbnail is
 * public, so code outside these hooks can call it too.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistence.attachments.getThumbnail
import jetbrains.charisma.persistence.attachments.imageSupport
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class AttachmentThumbnailListener : SelfRegisteredXdListener<XdBaseAttachment>() {
    companion object {
        private const val TBN_WIDTH = 378
        private const val TBN_HEIGHT = 240

        fun updateThumbnail(xdBaseAttachment: XdBaseAttachment) {
            // Attachments that are removed, lack content or cannot be resized are left unchanged,
            // including any thumbnail they already have.
            if (imageSupport.canResize(xdBaseAttachment) && xdBaseAttachment.hasContent && !xdBaseAttachment.isRemoved && xdBaseAttachment.hasContent) {
                // The old thumbnail is deleted first so the attachment never points at two
                // thumbnails.
                xdBaseAttachment.thumbnail?.delete()
                XdAttachmentThumbnail.new(xdBaseAttachment) { meta -> xdBaseAttachment.getThumbnail(TBN_WIDTH, TBN_HEIGHT, false, meta) }
            }
        }
    }

    override fun addedSync(added: XdBaseAttachment) {
        // An attachment added with a thumbnail already attached keeps it.
        if (added.thumbnail == null) {
            updateThumbnail(added)
        }
    }

    override fun updatedSync(old: XdBaseAttachment, current: XdBaseAttachment) {
        // Only a content change triggers a rebuild; edits to other fields leave the thumbnail
        // alone.
        if (old.hasChanges(XdBaseAttachment::content)) {
            updateThumbnail(current)
        }
    }

}
