/*
 * Keeps one root entity whose children are user groups and creates it when first needed. Each
 * get() call also makes sure a group flagged as all-users exists, creating one with a localized
 * name under the root if none is found.
 */
package jetbrains.youtrack.core.persistent.user

import jetbrains.youtrack.core.persistent.UserGroupRootImpl
import jetbrains.charisma.persistence.security.UserGroupImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.xdChildren0_N

class XdUserGroupRoot(entity: Entity) : XdEntity(entity) {

    val roots by xdChildren0_N(XdUserGroup::root)

    companion object : XdLegacyEntityType<UserGroupRootImpl, XdUserGroupRoot>() {
        /**
         * The groups that hold every user.
         */
        val allUserGroups: XdQuery<XdUserGroup>
            get() = XdUserGroup.query(XdUserGroup::allUsersGroup eq true)

        /**
         * The root, made on first use together with the all-users group.
         */
        fun get(): XdUserGroupRoot {
            // Reuses the first stored root; new() runs only when none exists.
            val root = all().firstOrNull() ?: new()
            if (allUserGroups.isEmpty) {
                val group = XdUserGroup.new(UserGroupImpl.getAllUsersGroupNameInLocale())
                // The flag is set on the raw entity, so the allUserGroups query finds this group
                // and later calls create no duplicate.
                group.entity.setProperty("allUsersGroup", true)
                root.roots.add(group)
            }
            return root
        }
    }
}
