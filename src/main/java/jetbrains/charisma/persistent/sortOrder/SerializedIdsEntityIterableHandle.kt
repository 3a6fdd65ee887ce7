/*
 * Gives an entity iterable handle that never reports a match on added or deleted links and adds
 * nothing to the handle hash.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterableType
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.iterate.EntityIterableHandleBase

class SerializedIdsEntityIterableHandle(store: PersistentEntityStoreImpl?, type: EntityIterableType)
    : EntityIterableHandleBase(store, type) {
    /**
     * Returning false for every link change means no link update is treated as affecting this
     * handle.
     */
    override fun isMatchedLinkAdded(source: EntityId, target: EntityId, linkId: Int): Boolean {
        return false
    }

    override fun isMatchedLinkDeleted(source: EntityId, target: EntityId, linkId: Int): Boolean {
        return false
    }

    override fun hashCode(hash: EntityIterableHandleBase.EntityIterableHandleHash) {}

}
