/*
 * Stores one role assignment as a persistent entity: a role held by a user or a user group and
 * narrowed to a set of projects, with the companion tying the type to the legacy class
 * UserRoleImpl.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistence.security.UserRoleImpl
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent
import jetbrains.youtrack.core.persistent.user.XdRole

class XdUserRole(entity: Entity) : XdEntity(entity) {
    var user: XdUser by xdParent(XdUser::userRoles)
    var userGroup: XdUserGroup by xdParent(XdUserGroup::groupRoles)
    /**
     * Required single link to the role; the CASCADE policy sets how a deletion spreads across this
     * link.
     */
    var role: XdRole by xdLink1(XdRole, null, null, OnDeletePolicy.CASCADE)
    val projects by xdLink0_N(XdProject, null, null, OnDeletePolicy.CASCADE)

    companion object : XdLegacyEntityType<UserRoleImpl, XdUserRole>()
}
