/*
 * Maps each operation on a user group to a global permission and checks that the user holds it, so
 * the particular group being accessed plays no part.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

@Component
open class UserGroupSecurity : PerTypeEntitySecurity<XdUserGroup> {
    override fun isAccessible(xdEntity: XdUserGroup, operation: Operation, user: XdUser): Boolean {
        // READ_BASIC and READ both need READ_USERGROUP. Any other operation is denied without a
        // permission check.
        val permission = when (operation) {
            Operation.READ_BASIC -> Permission.READ_USERGROUP
            Operation.READ -> Permission.READ_USERGROUP
            Operation.UPDATE -> Permission.UPDATE_USERGROUP
            Operation.DELETE -> Permission.DELETE_USERGROUP
            else -> return false
        }
        return security.hasPermission(user, permission)
    }

    override val xdEntityType: XdEntityType<XdUserGroup> get() = XdUserGroup.Companion
}
