package jetbrains.charisma.service

import jetbrains.charisma.persistence.security.UserGroupMergeHandler
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.toXd

/**
 * Implementors write only the typed methods; the Entity overrides below convert and delegate.
 */
interface XdUserGroupMergeHandler : UserGroupMergeHandler {

    fun groupMerged(from: XdUserGroup, to: XdUserGroup)

    fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup)

    fun hasUsages(group: XdUserGroup): Boolean

    /**
     * Each Entity is wrapped with toXd before the typed call.
     */
    override fun groupMerged(from: Entity, to: Entity) = groupMerged(from.toXd(), to.toXd())

    override fun groupDeleted(deleted: Entity, successor: Entity) = groupDeleted(deleted.toXd(), successor.toXd())

    override fun hasUsages(group: Entity) = hasUsages(group.toXd())
}
