/*
 * Builds, per user, a map from each permission to the projects it applies in, and answers project
 * queries from that map. System and service users get every project for every permission. For
 * other users each role is expanded: a project-scoped role adds its one project, and a global role
 * adds all projects. Removed projects are then dropped, as are archived ones unless requested, and
 * each list is sorted with ProjectImpl.COMPARATOR; this filtering runs only on the role path.
 */
package jetbrains.youtrack.security

import jetbrains.exodus.core.dataStructures.hash.HashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.ProjectImpl
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.persistent.user.XdAssignedRole
import jetbrains.youtrack.persistent.getUserRoles

import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isEmpty

abstract class AbstractYouTrackSecurity protected constructor() : BaseSecurity() {

    override fun getProjects(user: Entity, permission: Permission, includeArchived: Boolean): List<Entity> {
        // A permission that no role grants gives an empty list rather than null.
        return getPermissionToProjectInMemory(user, includeArchived).get(permission) ?: emptyList()
    }

    override fun getProjectsUnordered(user: Entity?, permission: Permission, includeArchived: Boolean): Set<Entity> {
        return HashSet(getProjects(user!!, permission, includeArchived))
    }

    override fun getProjectsWithRoles(group: Entity): Set<Entity> {
        val groupRoles = group.toXd<XdUserGroup>().grantedRoles
        return groupRoles.asSequence().mapNotNull { it.project?.entity }.toSet()
    }

    /**
     * Archived projects are left out here.
     */
    override fun getPermissionToProject(user: Entity) =
            getPermissionToProjectInMemory(user, false)

    override fun getPermissionToProjectInMemory(user: Entity, includeArchived: Boolean): Map<Permission, List<Entity>> {
        val xdUser = user.toXd<XdUser>()
        return if (xdUser.isSystem || xdUser.isService) {
            val projects = XdProject.all().entityIterable.toList()
            Permission.values().associate { it to projects }
        } else {
            doGetPermissionToProjectInMemory(user, includeArchived)
        }
    }

    private fun doGetPermissionToProjectInMemory(user: Entity?, includeArchived: Boolean): Map<Permission, List<Entity>> = run {
        if (user == null) {
            return@run emptyMap<Permission, List<Entity>>()
        }

        // Sets merge a project reached through several roles or permissions into one entry.
        val permissionToProjects = HashMap<Permission, MutableSet<Entity>>()
        for (ur in user.toXd<XdUser>().getUserRoles()) {
            for (perm in ur.role.permissions) {
                // A role granted in the global scope grants its permissions in every project.
                val projects = permissionToProjects.getOrPut(perm) { jetbrains.exodus.core.dataStructures.hash.HashSet() }
                (ur.project?.let { listOf(it.entity) } ?:
                    XdProject.all().entityIterable).forEach { project ->
                    projects.add(project)
                }
            }
        }

        val result = HashMap<Permission, List<Entity>>()
        for ((key, value) in permissionToProjects) {
            val projectList = ArrayList<Entity>()
            for (project in value) {
                val xdProject = XdProject.wrap(project)

                // E.g. an archived project stays only when includeArchived is true; a removed one
                // is always dropped.
                if (!xdProject.isRemoved && (includeArchived || !xdProject.archived)) {
                    projectList += project
                }
            }
            projectList.sortWith(ProjectImpl.COMPARATOR)
            result.put(key, projectList)
        }
        result
    }
}
