/*
 * Maps each project operation to its matching project permission, which is checked for the user in
 * that project. canUpdateOrganization combines the project check with the imported isAccessible
 * applied to organizations.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.getLoggedInUser
import jetbrains.youtrack.core.security.getSecurity
import jetbrains.youtrack.core.security.isAccessible
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

@Component("projectSecurity")
open class ProjectSecurity : PerTypeEntitySecurity<XdProject> {
    override fun isAccessible(xdEntity: XdProject, operation: Operation, user: XdUser): Boolean {
        // The new-project shortcut comes before the permission mapping, so it applies to every
        // operation.
        if (xdEntity.isNew) {
            return true // a project that is not saved yet is always accessible
        }
        // Operations other than these four are refused.
        val permission = when (operation) {
            Operation.READ_BASIC -> Permission.READ_PROJECT_BASIC
            Operation.READ -> Permission.READ_PROJECT
            Operation.UPDATE -> Permission.UPDATE_PROJECT
            Operation.DELETE -> Permission.DELETE_PROJECT
            else -> return false
        }
        return getSecurity().hasPermission(user, permission, xdEntity)
    }

    override val xdEntityType: XdEntityType<XdProject> get() = XdProject

    /**
     * Needs UPDATE on the project and on both the current and the target organization, and a null
     * side is skipped. For example, removing a project from organization A needs UPDATE on the
     * project and on A only.
     */
    fun canUpdateOrganization(project: XdProject, organization: XdOrganization?, user: XdUser = getLoggedInUser()): Boolean {
        if (isAccessible(project, Operation.UPDATE, user)) {
            val currentOrganization = project.organization
            if (((currentOrganization == null) || isAccessible(currentOrganization, Operation.UPDATE, user)) &&
                    ((organization == null) || isAccessible(organization, Operation.UPDATE, user))) {
                return true
            }
        }
        return false
    }
 }
