/*
 * Answers permission and role questions for a user, built on per-permission project collections
 * that the AbstractYouTrackSecurity helpers supply. Project checks binary-search the list from
 * getProjects, so that list must be sorted by ProjectImpl.COMPARATOR. Role checks filter the
 * user's granted roles by role name. System users pass each hasPermission variant, while service
 * users pass only the check that takes no project.
 */
package jetbrains.youtrack.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.ProjectImpl
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.persistent.user.XdRole
import jetbrains.youtrack.core.persistent.user.XdAssignedRole
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component("youtrackSecurityInternal")
@LocalScoped
class YouTrackSecurityImpl : AbstractYouTrackSecurity() {
    override fun getProjectsUnordered(user: Entity?, permission: Permission, includeArchived: Boolean): Set<Entity> {
        // A permission missing from the in-memory map yields an empty set rather than null.
        val projects = getPermissionToProjectInMemory(user!!, includeArchived)[permission]
        return if (projects == null) setOf() else projects.toSet()
    }

    override fun hasPermission(user: Entity, permission: Permission) = when {
        user.toXd<XdUser>().isSystem || user.toXd<XdUser>().isService -> true
        else -> {
            val permissionToProject = getPermissionToProject(user)
            // Only the key's presence counts, so one project that grants the permission is enough.
            permissionToProject.containsKey(permission)
        }
    }

    /**
     * With no project given, service users pass; here they must hold the permission through a
     * project.
     */
    override fun hasPermission(user: Entity, permission: Permission, project: Entity) = when {
        user.toXd<XdUser>().isSystem -> true
        else -> getProjects(user, permission, false)
                .binarySearch(project, ProjectImpl.COMPARATOR) >= 0
    }


    /**
     * This is true only if every project that is not archived grants the permission (an archived one
     * grants none), so it is also true when no projects exist.
     */
    override fun hasPermissionInGlobalProject(user: Entity, permission: Permission) = when {
        user.toXd<XdUser>().isSystem -> true
        else -> XdProject.all().asSequence().all {
            it.archived || hasPermission(user, permission, it.entity)
        }
    }

    /**
     * Matches the role name on any assignment, whether project-bound or global.
     */
    override fun hasRole(user: Entity, roleName: String) = user.toXd<XdUser>()
            .grantedRoles.query(XdAssignedRole::role.matches(XdRole::name eq roleName)).isNotEmpty

    override fun hasRole(user: Entity, project: Entity, roleName: String) =
        user.toXd<XdUser>()
            .grantedRoles.query(XdAssignedRole::role.matches(XdRole::name eq roleName))
            .asSequence().any {
                // A user role with no projects applies to every project. Every user role
                // with a matching role name is checked.
                it.project == null || it.project == project.toXd<XdProject>()
            }

    /**
     * The localized form looks up a message key; otherwise the fixed English name is returned.
     */
    override fun getImplementationName(localized: Boolean) =
        if (localized) localizer.localizedMsg("YouTrackSecurityImpl.Local_YouTrack_permission_management")
        else "Local YouTrack permission management"
}
