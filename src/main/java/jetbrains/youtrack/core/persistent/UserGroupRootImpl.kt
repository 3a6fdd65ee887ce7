package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.first

/**
 * The legacy class of the "UserGroupRoot" entity type: the root that holds the all-users group.
 */
open class UserGroupRootImpl {
    companion object {
        /**
         * The all-users group, made together with the root on first use.
         */
        fun getAllUsersGroup(): Entity {
            XdUserGroupRoot.get()
            return XdUserGroupRoot.allUserGroups.first().entity
        }

        fun getAllUsersGroupSequence(): Iterable<Entity> = XdUserGroupRoot.allUserGroups.asIterable().map { it.entity }
    }
}
