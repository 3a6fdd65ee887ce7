package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.application.ThreadLocalFlag
import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdWatchRule
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

/**
 * Writes each change of a watch rule's mask to the security log, unless it is disabled on the thread that makes it.
 */
@Component("watchRuleAuditListener")
class WatchRuleAuditListener : SelfRegisteredXdListener<XdWatchRule>() {
  companion object : KSecurityLogging()

  val disabled: ThreadLocalToggle = ThreadLocalFlag()

  override fun updatedSync(old: XdWatchRule, current: XdWatchRule) {
    if (!disabled.isOn && old.hasChanges(XdWatchRule::mask)) {
      securityLogger.info("${current.readableId}: mask changed from ${old.mask} to ${current.mask}")
    }
  }
}
