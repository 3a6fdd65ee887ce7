package jetbrains.charisma.persistence.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.security.XdUserRole
import kotlinx.dnq.query.addAll
import kotlinx.dnq.toXd

/**
 * The legacy class of the "UserRole" entity type; its data is read through XdUserRole.
 */
open class UserRoleImpl {
    companion object {
        /**
         * Gives the principal (a user when [isUser], else a group) the role in the projects. The check: when one of
         * [roles], the principal's roles, holds that role already, the projects are added to it and no role is made.
         */
        fun createRoleWithCheck(role: Entity, projects: List<Entity>, roles: List<Entity>, principal: Entity, isUser: Boolean) {
            val userRole = roles.map { it.toXd<XdUserRole>() }.firstOrNull { it.role.entity == role } ?: XdUserRole.new {
                this.role = role.toXd()
                if (isUser) user = principal.toXd() else userGroup = principal.toXd()
            }
            userRole.projects.addAll(projects.map { it.toXd<XdProject>() })
        }
    }
}
