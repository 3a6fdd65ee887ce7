/*
 * Sets out what an entity-specific security service must provide: checking and filtering access to
 * its entities for an operation, user and cache, defaulting to read, the logged-in user and the
 * basic cache. The one built-in rule, isSecuredReadAccessible, allows access in two cases. One is
 * a known project where hasHiddenStuffReadAccess holds for the user. The other is an entity whose
 * permitted groups and users let the user in. createPermission is null unless an implementation
 * overrides it.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.security.loggedInUser as xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.SecurityCompatible
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.lastOrNull

/**
 * Service which is able to define that something it manages is accessible by user
 */
interface XdEntitySecurityService<T : XdEntity> {
    val xdEntityType: XdEntityType<T>


    fun isAccessible(xdEntity: T, project: XdProject? = null, operation: Operation = Operation.READ, user: XdUser = xdLoggedInUser, securityCache: SecurityCache = basicSecurityCache): Boolean

    fun filterAccessible(xdEntities: XdQuery<out T>, project: XdProject? = null, operation: Operation = Operation.READ, user: XdUser = xdLoggedInUser, securityCache: SecurityCache = basicSecurityCache): XdQuery<T>

    fun getProjectSafe(xdEntity: T): XdProject?

    fun hasHiddenStuffReadAccess(user: XdUser, project: XdProject, securityCache: SecurityCache): Boolean

    fun isSecuredReadAccessible(xdEntity: SecurityCompatible, user: XdUser, project: XdProject?, securityCache: SecurityCache): Boolean {
        // && binds tighter than ||, so a null project skips straight to isPermitted.
        return project != null && hasHiddenStuffReadAccess(user, project, securityCache) ||
                isPermitted(xdEntity, user, securityCache)
    }

    private fun isPermitted(xdEntity: SecurityCompatible, user: XdUser, securityCache: SecurityCache): Boolean {
        // No permitted groups and no permitted users means the entity is visible to everyone
        return if (xdEntity.permittedGroup.lastOrNull() == null) {
            // With no groups set, an empty user list means public access; otherwise the user must
            // be listed.
            xdEntity.permittedUser.lastOrNull() == null || xdEntity.permittedUser.contains(user)
        } else {
            // Once any group is set, being in one of those groups or being listed as a user is
            // enough.
            securityCache.isUserInGroups(xdEntity.permittedGroup, user) || xdEntity.permittedUser.contains(user)
        }
    }

    /**
     * Defines Permission which user should have to create [xdEntityType]
     */
    val createPermission: Permission?
        get() = null
}
