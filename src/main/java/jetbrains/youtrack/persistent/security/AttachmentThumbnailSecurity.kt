/*
 * Lets a user read an attachment thumbnail only when the security service grants that user access
 * to the thumbnail's file, and refuses every other operation. It is registered as a Spring
 * component for the thumbnail entity type.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.isRead
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

@Component
class AttachmentThumbnailSecurity : PerTypeEntitySecurity<XdAttachmentThumbnail> {
  override fun isAccessible(xdEntity: XdAttachmentThumbnail, operation: Operation, user: XdUser) =
    operation.isRead() &&
      security.isAccessible(xdEntity.file, user = user)

  override val xdEntityType: XdEntityType<XdAttachmentThumbnail> get() = XdAttachmentThumbnail
}
