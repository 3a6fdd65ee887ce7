/*
 * Writes a security log entry whenever a tag's owner changes, naming the tag, the previous owner
 * and the new owner.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class TagOwnerAuditListener : SelfRegisteredXdListener<XdIssueTag>() {
  companion object : KSecurityLogging()

  override fun updatedSync(old: XdIssueTag, current: XdIssueTag) {
    /**
     * Only owner changes are logged; other edits to a tag produce no entry.
     */
    if (old.hasChanges(XdIssueTag::owner)) {
      securityLogger.info("${current.readableId}: owner changed from ${old.owner.readableId} to ${current.owner.readableId}")
    }
  }
}
