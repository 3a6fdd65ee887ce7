package jetbrains.charisma.persistence.user

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.markAsRoot
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/**
 * Passes the root flag of a merged or deleted user on to the merge target.
 * If the target is the guest, another suitable user becomes root instead.
 */

@Component
class RootUserMergeHandler : UserMergeHandler {

    override val priority: Int
        get() = 1000

    override fun userMerged(from: XdUser, into: XdUser) {
        if (from.root) {
            if (into.isGuest) {
                // Prefer an eligible user who can update the app; if none exists, fall back to any
                // eligible user.
                val admin = XdUser.allUsers.asSequence().firstOrNull {
                    security.hasPermission(it, Permission.ADMIN_UPDATE_APP) && getCanBeMergeTarget(it)
                } ?: XdUser.allUsers.asSequence().firstOrNull { getCanBeMergeTarget(it) }

                // With no candidate at all the merge fails, so the root flag is never silently
                // dropped.
                admin?.markAsRoot() ?: throw IllegalStateException("Can't find a user to be root")
            } else {
                into.markAsRoot()
            }
        }
    }

    /**
     * Deletion passes the root flag to the successor exactly as a merge does.
     */
    override fun userDeleted(deleted: XdUser, successor: XdUser) = userMerged(deleted, successor)

    /**
     * Only users that are not already root, guest, system or service can take over root.
     */
    private fun getCanBeMergeTarget(target: XdUser): Boolean = !(target.root || target.isGuest || target.isSystem || target.isService)
}
