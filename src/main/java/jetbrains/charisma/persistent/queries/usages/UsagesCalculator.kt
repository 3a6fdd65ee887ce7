package jetbrains.charisma.persistent.queries.usages

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.exodus.core.dataStructures.persistent.Persistent23Tree
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityFromLinksIterable

/**
 * Counts how many issues of each project use each entity of one type: issues reach the entity through
 * [issueToEntityLinkName], the entity lists them through [entityToIssueLinkId].
 */
abstract class UsagesCalculator {
    abstract val issueToEntityLinkName: String

    abstract val YouTrackTransientQueryEngine.entityType: Int

    abstract val YouTrackTransientQueryEngine.entityToIssueLinkId: Int

    /**
     * The counts as the transaction sees them; issues without a project count nowhere.
     */
    fun get(txn: PersistentStoreTransaction, engine: YouTrackTransientQueryEngine): EntityUsagesInfo {
        val counts = HashMap<Pair<Long, Long>, Long>()
        for (entity in EntitiesOfTypeIterable(txn, engine.entityType)) {
            for (issue in EntityFromLinksIterable(txn, entity.id, engine.entityToIssueLinkId)) {
                val project = txn.store.getRawLinkAsEntityId(txn, issue.id as PersistentEntityId, engine.projectLinkId) ?: continue
                counts.merge(entity.id.localId to project.localId, 1L, Long::plus)
            }
        }
        val index = Persistent23Tree<EntityUsageIndexEntry>()
        index.beginWrite().apply {
            counts.forEach { (key, count) -> add(EntityUsageIndexEntry(key.first, key.second, count)) }
            endWrite()
        }
        return EntityUsagesInfo(index)
    }
}
