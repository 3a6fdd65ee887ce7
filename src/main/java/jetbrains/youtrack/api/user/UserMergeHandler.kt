package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Moves what belongs to one user to another when users are merged or a user is deleted.
 */
interface UserMergeHandler {
    val priority: Int

    fun userMerged(from: XdUser, into: XdUser)

    fun userDeleted(deleted: XdUser, successor: XdUser)
}
