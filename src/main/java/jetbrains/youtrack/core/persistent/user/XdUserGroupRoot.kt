package jetbrains.youtrack.core.persistent.user

import jetbrains.charisma.persistence.security.UserGroupRootImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdChildren0_N

class XdUserGroupRoot(entity: Entity) : XdEntity(entity) {

    /**
     * Zero or more groups owned by this root, each linking back through XdUserGroup.root.
     */
    val roots by xdChildren0_N(XdUserGroup::root)

    companion object : XdLegacyEntityType<UserGroupRootImpl, XdUserGroupRoot>()
}
