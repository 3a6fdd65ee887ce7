/*
 * Decides whether a user may perform an operation on a user entity, as the security check for the
 * XdUser type. Deleting a root user is refused first, then users may act on their own entity, and
 * otherwise the operation maps to a user permission checked through the shared security service.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

@Component
class UserSecurity : PerTypeEntitySecurity<XdUser> {
    override val xdEntityType: XdEntityType<XdUser>
        get() = XdUser

    override fun isAccessible(xdEntity: XdUser, operation: Operation, user: XdUser): Boolean {
        // This check comes before the self-match, so even a root user cannot delete their own
        // entity.
        if (operation === Operation.DELETE && xdEntity.root) return false
        if (xdEntity == user) return true
        val p: Permission
        // Any operation other than these four is denied outright, without a permission check.
        p = when (operation) {
            Operation.READ_BASIC -> Permission.READ_USER_BASIC
            Operation.READ -> Permission.READ_USER
            Operation.UPDATE -> Permission.UPDATE_USER
            Operation.DELETE -> Permission.DELETE_USER
            else -> return false
        }
        return security.hasPermission(user, p)
    }
}
