/*
 * Writes a security log entry when a saved query's owner changes, naming the query and both the
 * old and new owners.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdSavedQuery
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class SavedQueryOwnerAuditListener : SelfRegisteredXdListener<XdSavedQuery>() {
  override fun updatedSync(old: XdSavedQuery, current: XdSavedQuery) {
    // Here old is the snapshot from before the update, so old.owner gives the previous owner.
    // Updates that leave the owner unchanged log nothing.
    if (old.hasChanges(XdSavedQuery::owner)) {
      securityLogger.info("${getReadableId(current)}: owner changed from ${getReadableId(old.owner)} to ${getReadableId(current.owner)}")
    }
  }

  companion object : KSecurityLogging()
}
