/*
 * Grants organization access from global permissions alone: read-like operations need
 * READ_ORGANIZATION, while UPDATE and DELETE each need their own permission. The organization
 * passed in is never consulted, so a user's rights are the same for every organization.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.getSecurity
import jetbrains.youtrack.core.security.isRead
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

@Component
open class OrganizationSecurity : PerTypeEntitySecurity<XdOrganization> {
    override fun isAccessible(xdEntity: XdOrganization, operation: Operation, user: XdUser): Boolean {
        if (isRead(operation)) {
            return getSecurity().hasPermission(user, Permission.READ_ORGANIZATION)
        }
        if (operation == Operation.UPDATE) {
            return getSecurity().hasPermission(user, Permission.UPDATE_ORGANIZATION)
        }
        if (operation == Operation.DELETE) {
            return getSecurity().hasPermission(user, Permission.DELETE_ORGANIZATION)
        }
        // Any operation that is neither read-like, UPDATE nor DELETE is refused.
        return false
    }

    override val xdEntityType: XdEntityType<XdOrganization> get() = XdOrganization
}
