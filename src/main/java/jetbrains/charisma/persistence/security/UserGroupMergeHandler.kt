package jetbrains.charisma.persistence.security

import jetbrains.exodus.entitystore.Entity

/**
 * Moves what refers to one group over to another when groups are merged or a group is deleted, on the stored entities.
 */
interface UserGroupMergeHandler {
    fun groupMerged(from: Entity, to: Entity)

    fun groupDeleted(deleted: Entity, successor: Entity)

    fun hasUsages(group: Entity): Boolean
}
