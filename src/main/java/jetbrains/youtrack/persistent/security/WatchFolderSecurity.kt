/*
 * Decides who may read, update, delete, share or reorder watch folders, using the folder's owner,
 * the user's type and permissions, and per-folder lists of groups and users allowed to read or
 * update it. isAccessible checks in a fixed order: system users pass, reporters pass only for
 * their own folders, every non-owner must then pass a read gate, and finally each operation has
 * its own rule. The read and update lists are both checked through userCan. Subclasses supply the
 * query node that filterReadAccessibleNotOwn uses to exclude the user's own folders.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.NodeBase
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isRead
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getEntityType

abstract class WatchFolderSecurity<T : XdWatchFolder> : PerTypeEntitySecurity<T> {
    override fun isAccessible(xdEntity: T, operation: Operation, user: XdUser): Boolean {
        if (user.isSystem) return true

        val own = xdEntity.owner == user

        // Reporters are rejected before any permission is looked at, so UPDATE_USER does not let
        // them reach other users' folders.
        if (user.type == XdUserType.REPORTER && !own) return false
        val canUpdateUser = security.hasPermission(user, Permission.UPDATE_USER)

        // This read gate applies to every operation, so a non-owner who cannot read the folder is
        // also refused update and delete.
        if (!own && !isReadAllowedByAccessSettings(xdEntity, user) && !canUpdateUser) {
            return false
        }
        if (isRead(operation)) return true
        // Only explicit folders can be deleted. Membership in the update lists is not enough here:
        // the user must be the owner or hold UPDATE_USER.
        if (operation == Operation.DELETE) return xdEntity.explicit && security.hasPermission(user, Permission.DELETE_WATCH_FOLDER) && (own || canUpdateUser)
        // Because && binds tighter than ||, UPDATE_WATCH_FOLDER grants update only together with
        // membership in the folder's update groups or users.
        return own || canUpdateUser || security.hasPermission(user, Permission.UPDATE_WATCH_FOLDER) && isUpdateAllowedByUserGroups(xdEntity, user)
    }

    private fun isUpdateAllowedByUserGroups(xdEntity: T, user: XdUser): Boolean {
        return userCan(user, xdEntity.permittedUpdateUserGroups) { xdEntity.permittedUpdateUsers.entityIterable }
    }

    open fun canShare(folder: T, user: XdUser = loggedInUser): Boolean {
        return folder.explicit &&
                security.hasPermission(user, Permission.SHARE_WATCH_FOLDER) &&
                (folder.owner == user || security.hasPermission(user, Permission.UPDATE_USER) || isUpdateAllowedByUserGroups(folder, user))
    }

    fun filterReadAccessible(folders: XdQuery<out T>, user: XdUser = loggedInUser): Sequence<T> {
        if (user.isSystem) return folders.asSequence()
        // Unlike isAccessible, this filter does not consider UPDATE_USER or the reporter rule.
        return folders.asSequence().filter { canReadIgnoreUpdateUser(it, user) }
    }

    fun filterReadAccessibleNotOwn(folders: XdQuery<out T>, user: XdUser = loggedInUser): Sequence<T> {
        val entityType = XdWatchFolder::class.getEntityType()
        val dbName = XdWatchFolder::permittedReadUserGroups.getDBName(entityType)
        val linkNotNull = LinkNotNull(dbName)
        // The query keeps only folders that have at least one read group or read user and that
        // pass the subclass's not-own node. Each remaining folder is then checked in memory for
        // this user's membership.
        return folders.query(
                and(
                        or(
                                linkNotNull,
                                LinkNotNull(XdWatchFolder::permittedReadUsers.getDBName(entityType))
                        ),
                        getNotOwnFilterNode(user)
                )
        ).asSequence().filter { isReadAllowedByAccessSettings(it, user) }
    }

    protected abstract fun getNotOwnFilterNode(user: XdUser): NodeBase

    fun canReadIgnoreUpdateUser(xdEntity: T, user: XdUser = loggedInUser): Boolean {
        return xdEntity.owner == user ||
                user.isSystem ||
                isReadAllowedByAccessSettings(xdEntity, user)
    }

    fun canReorderIssuesIgnoreUpdateUser(xdEntity: T, user: XdUser = loggedInUser): Boolean {
        return xdEntity.owner == user ||
                user.isSystem ||
                userCan(user, xdEntity.permittedUpdateUserGroups) { xdEntity.permittedUpdateUsers.entityIterable }
    }

    protected open fun isReadAllowedByAccessSettings(xdEntity: T, user: XdUser): Boolean {
        return userCan(user, xdEntity.permittedReadUserGroups) { xdEntity.permittedReadUsers.entityIterable }
    }

    protected fun userCan(
            user: XdUser,
            groups: XdQuery<XdUserGroup>,
            users: () -> Iterable<Entity>
    ): Boolean {
        val allGroups = mutableListOf<Entity>()
        // Iterates the raw source of the group query. An EMPTY source skips every lookup and
        // leaves the decision to the user list.
        val groupsQueryImpl = (groups.entityIterable as EntityIterableBase).source
        if (groupsQueryImpl != EntityIterableBase.EMPTY) {
            val iteratorImpl: Iterator<Entity> = groupsQueryImpl.iteratorImpl
            var store: TransientStoreSession? = null
            var allUsers: XdUserGroup? = null
            while (iteratorImpl.hasNext()) {
                val id = iteratorImpl.next().id
                // the "all users" group grants access to everyone
                if ((allUsers ?: xdAllUsersGroup.apply { allUsers = this }).entityId == id) return true
                allGroups += (store ?: DnqUtils.getCurrentTransientSession().apply { store = this }).getEntity(id)
            }
        }

        // The users lambda runs only when no collected group matches, and users are compared by
        // entity id.
        return security.hasAnyGroup(user, allGroups) || users().any { it.id == user.entityId }
    }
}
