package jetbrains.charisma.persistent.queries

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable

object LinkRelatedIterableUtils {
    /**
     * For each entity of [sourceType] whose link [linkId] points to an entity of [targetType], tells [action] the
     * target's local id and the source's id.
     */
    fun calculate(txn: PersistentStoreTransaction, targetType: Int, sourceType: Int, linkId: Int, action: (Long, EntityId) -> Unit) {
        val linkName = txn.store.getLinkName(txn, linkId) ?: return
        for (source in EntitiesOfTypeIterable(txn, sourceType)) {
            val target = source.getLink(linkName) ?: continue
            if (target.id.typeId == targetType) {
                action(target.id.localId, source.id)
            }
        }
    }
}
