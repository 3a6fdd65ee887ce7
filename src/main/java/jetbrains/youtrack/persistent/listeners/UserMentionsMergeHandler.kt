/*
 * On a user merge, rewrites mentions of the source user's login to the target user's login. The
 * rename runs under event markers that disable the rule engine and issue updates. It runs inside
 * its own transaction, as a temporary server principal taken from a dedicated handler user.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.parser.mention.mentionsProviderContainer
import jetbrains.charisma.persistent.systemApplyEventMarker
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.issueUpdateDisabled
import jetbrains.youtrack.persistent.mention.UserLoginChangeListener
import jetbrains.youtrack.persistent.mention.XdLoginChangeHandlerUser
import kotlinx.dnq.XdEntity
import org.springframework.stereotype.Component

@Component
class UserMentionsMergeHandler : UserMergeHandler {
  override val priority: Int
    get() = 10000

  override fun userMerged(from: XdUser, into: XdUser) {
    val oldLogin = from.login
    val newLogin = into.login
    processMentionChange(from, oldLogin, newLogin)
  }

  /**
   * Deleted users get no mention rewrite here.
   */
  override fun userDeleted(deleted: XdUser, successor: XdUser) {
  }

  private fun processMentionChange(entity: XdEntity, oldId: String, newId: String) {
    runWith(systemApplyEventMarker, ruleEngineDisabled, issueUpdateDisabled) {
      try {
        transactional {
          val user = XdLoginChangeHandlerUser.get()
          try {
            // The finally block clears the temporary principal even when processRename throws, so
            // the temporary identity does not outlive this call.
            principalManager.setTemporaryServerPrincipal(user)
            mentionsProviderContainer.processRename(entity, oldId, newId)
          } finally {
            principalManager.unsetTemporaryServerPrincipal()
          }
        }
      } catch (t: Throwable) {
        // Any failure, including transaction errors, is logged and swallowed, so a failed mention
        // update does not propagate to the caller.
        UserLoginChangeListener.logger.error("Failed to update mentions", t)
      }
    }
  }
}
