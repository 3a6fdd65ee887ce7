/*
 * When one user is merged into another, moves each of the source user's watch rules to the target.
 * If the target already has a rule for the same watch folder, the source rule is merged into it
 * instead, so each folder keeps one rule. Nothing happens for a special target user, and deletion
 * is ignored.
 */
package jetbrains.charisma.watchfolder

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdWatchRule
import jetbrains.youtrack.persistent.watchRules
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class WatchRuleUserMergeHandler : UserMergeHandler {
    override val priority = 10000

    override fun userMerged(from: XdUser, into: XdUser) {
        if (!into.isSpecial()) {
            for (wr in from.watchRules.asSequence()) {
                // Only the first existing rule for the folder receives the merge.
                val existing = into.watchRules.query(XdWatchRule::watchFolder eq wr.watchFolder).firstOrNull()
                if (existing != null) {
                    existing.merge(wr)
                } else {
                    wr.owner = into
                }
            }
        }
    }

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
    }
}
