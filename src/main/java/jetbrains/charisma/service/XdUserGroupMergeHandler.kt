/*
 * Adapts the raw-entity user group callbacks to typed groups. Each Entity override wraps its
 * arguments with toXd and delegates to the matching typed overload, so implementers only write the
 * XdUserGroup versions.
 */
package jetbrains.charisma.service

import jetbrains.charisma.persistence.security.UserGroupMergeHandler
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.toXd

interface XdUserGroupMergeHandler : UserGroupMergeHandler {

    fun groupMerged(from: XdUserGroup, to: XdUserGroup)

    fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup)

    fun hasUsages(group: XdUserGroup): Boolean

    override fun groupMerged(from: Entity, to: Entity): Unit = groupMerged(from.toXd<XdUserGroup>(), to.toXd<XdUserGroup>())

    override fun groupDeleted(deleted: Entity, successor: Entity): Unit = groupDeleted(deleted.toXd<XdUserGroup>(), successor.toXd<XdUserGroup>())

    override fun hasUsages(group: Entity): Boolean = hasUsages(group.toXd<XdUserGroup>())
}
