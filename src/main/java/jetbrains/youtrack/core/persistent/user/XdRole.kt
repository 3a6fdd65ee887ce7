/*
 * Wraps a stored role entity with a unique required name, a blob-stored description and a reporter
 * flag, and sends every permission read or change to the legacy type's mpsType helper along with
 * this role's entity. The companion object finds or creates the developer and project admin roles
 * through RoleImpl and turns each result back into an XdRole.
 */
package jetbrains.youtrack.core.persistent.user

import jetbrains.charisma.persistence.security.RoleImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp

class XdRole(entity: Entity) : XdEntity(entity) {

    var name by xdRequiredStringProp(unique = true)
    var description by xdBlobStringProp()

    /**
     * Marks the reporter role, the one role that is kept when the others are dropped.
     */
    var isReporter by xdBooleanProp()

    /**
     * Not stored on this object: each read asks the legacy type again.
     */
    val permissions: Iterable<Permission> get() = mpsType.getPermissions(entity)
    fun hasPermission(permission: Permission) = mpsType.hasPermission(permission, entity)

    fun addPermission(permission: Permission) = mpsType.addPermission(permission, entity)
    fun removePermission(permission: Permission) = mpsType.removePermission(permission, entity)

    companion object : XdLegacyEntityType<RoleImpl, XdRole>() {
        fun findOrCreateDeveloperRole(): XdRole = RoleImpl.findOrCreateDeveloper().toXd()
        fun findOrCreateAdminRole(): XdRole = RoleImpl.findOrCreateProjectAdmin().toXd()
    }
}
