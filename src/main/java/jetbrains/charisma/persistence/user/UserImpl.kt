/*
 * Carries out user operations on raw store entities. Each method wraps the entity as XdUser or
 * another XD type, then reads it, queries its links or passes the check on to the security
 * service. Results that are entities are handed back unwrapped. The companion finds users by
 * login, lists all users and finds the root user.
 */
package jetbrains.charisma.persistence.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.userManagement.runtime.user.BaseUserImpl
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdSystemUser
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.PermissionAux
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.user.UserRegistrationHandlers
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdModel
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd
import jetbrains.youtrack.persistent.avatarUrl as extAvatarUrl
import jetbrains.youtrack.persistent.visibleGroupsSorted as extVisibleGroupsSorted

/**
 * The legacy class of the "User" entity type: the operations that XdUser hands on, on the entity.
 */
open class UserImpl : BaseUserImpl() {
    /**
     * Converts the raw entity; every method below goes through it.
     */
    private fun xd(user: Entity): XdUser = user.toXd()

    /**
     * Falls back to the login when the full name is blank, e.g. full name " " and login "u1" give
     * "u1".
     */
    open fun getVisibleName(user: Entity): String = xd(user).let { it.fullName.ifBlank { it.login } }

    open fun getVisibleNameWithLogin(user: Entity): String = xd(user).let {
        // Full name "Ann Lee" with login "alee" gives "Ann Lee (alee)". A blank full name, or one
        // equal to the login, gives the login alone.
        if (it.fullName.isBlank() || it.fullName == it.login) it.login else "${it.fullName} (${it.login})"
    }

    /**
     * Appends " <email>" only when the email is non-null and not blank.
     */
    open fun getVisibleNameWithLoginAndEmail(user: Entity): String =
            getVisibleNameWithLogin(user) + (xd(user).email?.takeIf { it.isNotBlank() }?.let { " <$it>" } ?: "")

    /**
     * A user counts as guest by login alone.
     */
    open fun isGuest(user: Entity): Boolean = xd(user).login == GUEST_LOGIN

    /**
     * Asks the XD model, so any subtype of the system user type counts; a type the model doesn't
     * know gives false.
     */
    open fun isSystem(user: Entity): Boolean = XdModel[user.type]?.isSubtypeOf(XdSystemUser.entityType) == true

    /**
     * Always false here; the method is open, so subclasses may answer otherwise.
     */
    open fun isService(user: Entity): Boolean = false

    fun getAvatarUrl(user: Entity): String = xd(user).extAvatarUrl

    fun getVisibleUserGroupsSorted(user: Entity): Iterable<Entity> = xd(user).extVisibleGroupsSorted.asIterable().map { it.entity }

    /**
     * The all-users group is dropped inside the query, before the entities are unwrapped.
     */
    fun getUserGroupsExcludingAllUsersGroup(user: Entity): Iterable<Entity> =
            xd(user).groups.query(XdUserGroup::allUsersGroup eq false).asIterable().map { it.entity }

    /**
     * The user's draft comment on the issue; with create, a missing draft is made.
     */
    fun getCommentDraft(issue: Entity, create: Boolean, user: Entity): Entity? {
        val owner = xd(user)
        val xdIssue = issue.toXd<XdIssue>()
        val draft = owner.draftComments.query(XdDraftComment::issue eq xdIssue).firstOrNull()
        // Returns the draft found, or null when none exists and create is false.
        if (draft != null || !create) return draft?.entity
        // The new draft is linked to both the owner and the issue, so a later call finds it
        // through the query above.
        return XdDraftComment.new {
            this.owner = owner
            this.issue = xdIssue
        }.entity
    }

    fun isAccessible(operation: Operation, user: Entity, target: Entity): Boolean =
            security.isAccessible(xd(target), operation, xd(user))

    /**
     * The permission in every one of the projects; with none, in any project.
     */
    fun hasPermissionInAllProject(permission: Permission, projects: List<Entity>, user: Entity): Boolean =
            if (projects.isEmpty()) security.hasPermission(user, permission)
            else projects.all { security.hasPermission(user, permission, it) }

    /**
     * PermissionAux maps the entity type and operation to a permission, which is then checked in
     * the project; the overload below checks it without a project.
     */
    fun hasPermission(entityType: String, operation: Operation, project: Entity, user: Entity): Boolean =
            security.hasPermission(user, PermissionAux().findPermission(entityType, operation), project)

    fun hasPermission(entityType: String, operation: Operation, user: Entity): Boolean =
            security.hasPermission(user, PermissionAux().findPermission(entityType, operation))

    fun hasPermission(permission: Permission, user: Entity): Boolean = security.hasPermission(user, permission)

    /**
     * The roles given to the user and to the groups the user is in.
     */
    fun getUserRolesInMemory(user: Entity): Iterable<Entity> = xd(user).let { u ->
        (u.userRoles.asIterable() + u.groups.asIterable().flatMap { it.groupRoles.asIterable() }).map { it.entity }.distinct()
    }

    /**
     * Drops the whitespace around the login.
     */
    fun fixLogin(user: Entity) {
        val u = xd(user)
        val login = u.login.trim()
        // Writes only when trimming changed the login, so a login already trimmed causes no write.
        if (login != u.login) u.login = login
    }

    fun isInGroup(group: Entity, user: Entity): Boolean {
        val xdGroup = group.toXd<XdUserGroup>()
        // The all-users group has every user without a link, so it answers true before the
        // membership link is checked.
        return xdGroup.allUsersGroup || xd(user).groups.contains(xdGroup)
    }

    fun isInGroup(groupName: String?, user: Entity): Boolean {
        // A null name, or a name no group has, gives false.
        val group = groupName?.let { XdUserGroup.find(it) } ?: return false
        return isInGroup(group.entity, user)
    }

    fun addGroup(group: Entity, user: Entity) = security.addUserToUserGroup(user, group)

    fun removeGroup(group: Entity, user: Entity) = security.removeUserFromUserGroup(user, group)

    /**
     * Marks the registration time and lets the registration handlers set the new user up.
     */
    fun register(user: Entity) {
        val u = xd(user)
        // The registration time is set before the handlers run, so they can read it.
        u.registered = System.currentTimeMillis()
        (ServiceLocator.getBean("userRegistrationHandlers") as UserRegistrationHandlers).register(u)
    }

    companion object {
        const val GUEST_LOGIN = "guest"

        /**
         * Matches the login exactly; null when no user has it.
         */
        fun findUser(login: String): Entity? = XdUser.query(XdUser::login eq login).firstOrNull()?.entity

        fun all(): Iterable<Entity> = XdUser.all().asIterable().map { it.entity }

        /**
         * The first user flagged root, or null when there is none.
         */
        fun findRoot(): Entity? = XdUser.query(XdUser::root eq true).firstOrNull()?.entity
    }
}
