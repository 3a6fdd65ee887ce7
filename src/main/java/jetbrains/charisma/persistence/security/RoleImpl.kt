/*
 * Reads and edits a role's permissions through its "permissions" links. Each link points to a
 * Permission entity named by its enum constant, and every role shares that one entity. The
 * companion finds the Developer and project admin roles by name, or creates them.
 */
package jetbrains.charisma.persistence.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdRole
import jetbrains.youtrack.core.security.DefaultRole
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

/**
 * The legacy class of the "Role" entity type. A role links to one "Permission" entity per
 * permission it grants; that entity holds the permission's name.
 */
open class RoleImpl {
    /**
     * Links whose name is missing or matches no Permission constant are left out.
     */
    fun getPermissions(role: Entity): Iterable<Permission> =
            role.getLinks(PERMISSIONS).mapNotNull { p ->
                (p.getProperty(NAME) as String?)?.let { name -> Permission.values().firstOrNull { it.name == name } }
            }

    fun hasPermission(permission: Permission, role: Entity): Boolean = permission in getPermissions(role)

    fun addPermission(permission: Permission, role: Entity) {
        // Checks first, so each permission is linked at most once.
        if (!hasPermission(permission, role)) {
            role.addLink(PERMISSIONS, permissionEntity(permission))
        }
    }

    fun removePermission(permission: Permission, role: Entity) {
        // filter copies the matching links into a list before any is deleted, and every link with
        // that name is removed; the Permission entity itself is kept.
        role.getLinks(PERMISSIONS).filter { it.getProperty(NAME) == permission.name }.forEach { role.deleteLink(PERMISSIONS, it) }
    }

    /**
     * The entity of the permission, made on first use.
     */
    private fun permissionEntity(permission: Permission): Entity {
        val session = XdRole.session
        // Looks the name up in the current transaction, so an existing Permission entity is reused
        // rather than made again.
        val found = session.persistentTransaction.find("Permission", NAME, permission.name).first
        if (found != null) return session.newEntity(found)
        return session.newEntity("Permission").also { it.setProperty(NAME, permission.name) }
    }

    companion object {
        private const val PERMISSIONS = "permissions"
        private const val NAME = "__ENUM_CONST_NAME__"

        /**
         * Developer gets only those project-admin permissions whose entity type is Issue,
         * IssueComment or IssueAttachment.
         */
        fun findOrCreateDeveloper(): Entity = findOrCreate(DEVELOPER, DefaultRole.PROJECT_ADMIN.permissions.filter { it.entityType in DEVELOPER_TYPES })

        fun findOrCreateProjectAdmin(): Entity = findOrCreate(DefaultRole.PROJECT_ADMIN.roleName, DefaultRole.PROJECT_ADMIN.permissions)

        private const val DEVELOPER = "Developer"
        private val DEVELOPER_TYPES = setOf("Issue", "IssueComment", "IssueAttachment")

        private fun findOrCreate(name: String, permissions: List<Permission>): Entity {
            // An existing role is returned unchanged; permissions are added only to a role made
            // here.
            XdRole.query(XdRole::name eq name).firstOrNull()?.let { return it.entity }
            val role = XdRole.new { this.name = name }
            permissions.forEach { role.addPermission(it) }
            return role.entity
        }
    }
}
