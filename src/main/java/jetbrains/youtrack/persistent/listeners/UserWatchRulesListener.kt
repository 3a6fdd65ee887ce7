/*
 * When a user loses group memberships, deletes that user's watch rules on saved queries owned by
 * someone else that the rule owner can no longer read.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.watchRules
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.util.getRemovedLinks
import org.springframework.stereotype.Service

@Service
class UserWatchRulesListener : SelfRegisteredXdListener<XdUser>() {
  override fun updatedSync(old: XdUser, current: XdUser) {
    // Group additions and other user edits skip the check entirely.
    if (old.getRemovedLinks(XdUser::groups).isNotEmpty()) {
      current.watchRules.asSequence().forEach {
        // Rules on queries the user owns are kept regardless of access. Read access is checked for
        // the rule's owner, not for the query's owner.
        if (it.watchFolder is XdSavedQuery && it.watchFolder.owner != current && !security.isAccessible(it.watchFolder, Operation.READ, it.owner)) {
          it.delete()
        }
      }
    }
  }
}
