package jetbrains.youtrack.security

import jetbrains.exodus.core.dataStructures.hash.HashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.ProjectImpl
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.groupRoles
import jetbrains.youtrack.persistent.userRoles_2
import jetbrains.youtrack.persistent.security.XdUserRole

import kotlinx.dnq.toXd
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.isEmpty

abstract class AbstractYouTrackSecurity protected constructor() : BaseSecurity() {

    override fun getProjects(user: Entity, permission: Permission, includeArchived: Boolean): List<Entity> {
        // A permission that no role grants yields an empty list.
        return getPermissionToProjectInMemory(user, includeArchived).get(permission) ?: emptyList()
    }

    override fun getProjectsUnordered(user: Entity?, permission: Permission, includeArchived: Boolean): Set<Entity> {
        // Requires a non-null user; null throws NullPointerException.
        return HashSet(getProjects(user!!, permission, includeArchived))
    }

    override fun getProjectsWithRoles(group: Entity): Set<Entity> {
        val groupRoles = group.toXd<XdUserGroup>().groupRoles
        return groupRoles.flatMapDistinct(XdUserRole::projects).entityIterable.toSet()
    }

    fun getPermissionToProject(user: Entity) =
            getPermissionToProjectInMemory(user, false)

    fun getPermissionToProjectInMemory(user: Entity, includeArchived: Boolean): Map<Permission, List<Entity>> {
        val xdUser = user.toXd<XdUser>()
        // System and service users get every project for every permission, and includeArchived is
        // not applied to them.
        return if (xdUser.isSystem || xdUser.isService) {
            val projects = XdProject.all().entityIterable.toList()
            Permission.values().associate { it to projects }
        } else {
            doGetPermissionToProjectInMemory(user, includeArchived)
        }
    }

    private fun doGetPermissionToProjectInMemory(user: Entity?, includeArchived: Boolean): Map<Permission, List<Entity>> = run {
        // Null user means no permissions at all.
        if (user == null) {
            return@run emptyMap<Permission, List<Entity>>()
        }

        val permissionToProjects = HashMap<Permission, MutableSet<Entity>>()
        for (ur in user.toXd<XdUser>().userRoles_2) {
            for (perm in ur.role.permissions) {
                // A role with no projects grants its permissions in every project.
                var projects: MutableSet<Entity>? = permissionToProjects[perm]
                if (projects?.isEmpty() != false) {
                    if (projects == null) {
                        projects = jetbrains.exodus.core.dataStructures.hash.HashSet()
                        permissionToProjects[perm] = projects
                    }
                    (if (ur.projects.isEmpty)
                        XdProject.all().entityIterable
                    else
                        ur.projects.entityIterable).forEach { project ->
                        projects!!.add(project)
                    }
                }
            }
        }

        val result = HashMap<Permission, List<Entity>>()
        for ((key, value) in permissionToProjects) {
            val projectList = ArrayList<Entity>()
            for (project in value) {
                val xdProject = XdProject.wrap(project)

                // Removed projects are always dropped; archived ones are dropped unless
                // includeArchived is set.
                if (!xdProject.isRemoved && (includeArchived || !xdProject.archived)) {
                    projectList += project
                }
            }
            // Lists are sorted here, so getProjects returns them ordered.
            projectList.sortWith(ProjectImpl.COMPARATOR)
            result.put(key, projectList)
        }
        result
    }
}
