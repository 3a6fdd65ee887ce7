/*
 * Routes every Security call to one of two backends: the Hub-backed RingSecurity bean or the local
 * YouTrackSecurityImpl. Both are looked up once, when the component is built. The choice between
 * them is made again on each call by delegate(), so results can come from different backends
 * before and after Hub start-up.
 */
package jetbrains.youtrack.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.ring.RingSecurity
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.security.DefaultPermissionScheme
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Security
import org.springframework.stereotype.Component

@Component("security")
@LocalScoped
public class SecurityDelegate : Security {

    /**
     * Bean lookups run during construction, so both beans must already be registered; the casts
     * throw ClassCastException if a bean has another type.
     */
    private val youtrackSecurity: YouTrackSecurityImpl =
            ServiceLocator.getBean("youtrackSecurityInternal") as YouTrackSecurityImpl;
    private val hubSecurity: RingSecurity = ServiceLocator.getBean("ringSecurity") as RingSecurity;

    // Hub security takes over once it is initialized and the Hub integration is enabled or broken
    private fun delegate(): Security {
        // The result is not cached. Until Hub init completes, calls fall to the local
        // implementation. With init complete but the config neither enabled nor broken, the local
        // implementation still answers.
        if (hubSecurity.getInitComplete() &&
                (ringConfig.isEnabled || ringConfig.isBroken)) {

            return hubSecurity
        } else {
            return youtrackSecurity
        }
    }

    override fun createRoot(login: String, password: String, fullname: String) {
        delegate().createRoot(login, password, fullname)
    }

    override fun initPermissionScheme(dps: DefaultPermissionScheme) {
        delegate().initPermissionScheme(dps)
    }

    override fun getProjects(user: Entity, permission: Permission, includeArchived: Boolean): List<Entity> {
        return delegate().getProjects(user, permission, includeArchived)
    }

    /**
     * This is the only method here that takes a nullable user; the null is passed through
     * unchanged to whichever backend is active.
     */
    override fun getProjectsUnordered(user: Entity?, permission: Permission, includeArchived: Boolean): Collection<Entity> {
        return delegate().getProjectsUnordered(user, permission, includeArchived)
    }

    override fun getProjectsWithRoles(group: Entity): Set<Entity> {
        return delegate().getProjectsWithRoles(group)
    }

    /**
     * Each read of guest or root re-runs delegate(). If Hub state changes between two reads, they
     * may return entities from different backends.
     */
    override val guest: Entity
        get() = delegate().guest

    override val root: Entity
        get() = delegate().root

    override fun restoreRoot(login: String, password: String) {
        delegate().restoreRoot(login, password)
    }

    override fun hasRole(user: Entity, roleName: String): Boolean {
        return delegate().hasRole(user, roleName)
    }

    override fun hasRole(user: Entity, project: Entity, roleName: String): Boolean {
        return delegate().hasRole(user, project, roleName)
    }

    override fun hasPermission(user: Entity, permission: Permission): Boolean {
        return delegate().hasPermission(user, permission)
    }

    override fun hasPermissionInGlobalProject(user: Entity, permission: Permission): Boolean {
        return delegate().hasPermissionInGlobalProject(user, permission)
    }

    override fun hasPermission(user: Entity, permission: Permission, project: Entity): Boolean {
        return delegate().hasPermission(user, permission, project)
    }

    override fun getPermissionToProject(user: Entity): Map<Permission, List<Entity>> {
        return delegate().getPermissionToProject(user)
    }

    override fun getPermissionToProjectInMemory(user: Entity, withImporting: Boolean): Map<Permission, List<Entity>> {
        return delegate().getPermissionToProjectInMemory(user, withImporting)
    }

    override fun addUserToUserGroup(user: Entity, userGroup: Entity) {
        return delegate().addUserToUserGroup(user, userGroup)
    }

    override fun removeUserFromUserGroup(user: Entity, userGroup: Entity) {
        return delegate().removeUserFromUserGroup(user, userGroup)
    }

    /**
     * The name comes from the active backend, so it shows which implementation is answering at the
     * moment of the call.
     */
    override fun getImplementationName(localize: Boolean): String {
        return delegate().getImplementationName(localize)
    }
}
