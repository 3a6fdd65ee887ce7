package jetbrains.charisma.persistence.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.toXd

/**
 * The legacy class of the "UserGroup" entity type: making and finding groups, and counting their
 * members.
 */
open class UserGroupImpl {
    /**
     * The members; the all-users group holds every user.
     */
    fun getUsersCount(group: Entity): Long {
        val xd = group.toXd<XdUserGroup>()
        return (if (xd.allUsersGroup) XdUser.all() else xd.users).size().toLong()
    }

    /**
     * The members of the group and of its child groups, each once; the all-users group holds every user.
     */
    fun getUsersIncludingChildrenGroups(group: Entity): Iterable<Entity> {
        val result = LinkedHashSet<Entity>()
        fun collect(xd: XdUserGroup) {
            (if (xd.allUsersGroup) XdUser.all() else xd.users).asIterable().mapTo(result) { it.entity }
            xd.children.asIterable().forEach { collect(it) }
        }
        collect(group.toXd())
        return result
    }

    fun getUserRoles(group: Entity): Iterable<Entity> = group.toXd<XdUserGroup>().groupRoles.asIterable().map { it.entity }

    fun isAccessible(operation: Operation, user: Entity, group: Entity): Boolean =
            security.isAccessible(group.toXd<XdUserGroup>(), operation, user.toXd<XdUser>())

    companion object {
        /**
         * A new group entity under the group root, before any of its properties is set.
         */
        fun constructor(): Entity = XdUserGroup.session.newEntity(XdUserGroup.entityType).also {
            (XdUserGroupRoot.all().firstOrNull() ?: XdUserGroupRoot.new()).roots.add(it.toXd())
        }

        fun constructor(name: String): Entity = constructor().also { it.toXd<XdUserGroup>().name = name }

        fun findUserGroup(name: String): Entity? = XdUserGroup.query(XdUserGroup::name eq name).firstOrNull()?.entity

        fun getAllUsersGroupNameInLocale(): String = localizer.localizedMsgInServerLocale("All Users")
    }
}
