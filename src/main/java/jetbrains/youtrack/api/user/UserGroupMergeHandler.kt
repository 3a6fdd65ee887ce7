package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUserGroup

/**
 * Moves what belongs to one group to another when groups are merged or a group is deleted.
 */
interface UserGroupMergeHandler {
    fun groupMerged(from: XdUserGroup, to: XdUserGroup)

    fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup)

    fun hasUsages(group: XdUserGroup): Boolean
}
