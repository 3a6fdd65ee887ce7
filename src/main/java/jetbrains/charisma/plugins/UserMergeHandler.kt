package jetbrains.charisma.plugins

import jetbrains.exodus.entitystore.Entity

/**
 * Moves what belongs to one user over to another when users are merged or a user is deleted, on the stored entities.
 */
interface UserMergeHandler {
    fun userMerged(from: Entity, into: Entity)

    fun userDeleted(deleted: Entity, successor: Entity)
}
