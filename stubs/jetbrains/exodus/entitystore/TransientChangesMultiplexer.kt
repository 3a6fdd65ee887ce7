// Stand-in for the kotlinx.dnq ORM events multiplexer (outside code): calls entity listeners on flush.
package jetbrains.exodus.entitystore

import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import kotlinx.dnq.XdModel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Entity listeners by entity type (listeners of a type also hear of its subtypes) and by single entity. */
open class TransientChangesMultiplexer : IEventsMultiplexer {
    private val byType = ConcurrentHashMap<String, MutableList<IEntityListener<*>>>()
    private val byEntity = ConcurrentHashMap<EntityId, MutableList<IEntityListener<*>>>()

    override fun addListener(entityType: String, listener: IEntityListener<*>) {
        byType.getOrPut(entityType) { CopyOnWriteArrayList() }.add(listener)
    }

    override fun removeListener(entityType: String, listener: IEntityListener<*>) {
        byType[entityType]?.remove(listener)
    }

    override fun addListener(e: Entity, listener: IEntityListener<*>) {
        byEntity.getOrPut(e.id) { CopyOnWriteArrayList() }.add(listener)
    }

    override fun removeListener(e: Entity, listener: IEntityListener<*>) {
        byEntity[e.id]?.remove(listener)
    }

    /**
     * This stub calls the async listener methods on the flushing thread, and they finish before
     * flushed returns; kotlinx.dnq's multiplexer instead queues them on a job processor to run
     * later.
     */
    override fun flushed(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) =
        fireAsync(session, changedEntities)

    override fun onClose(store: TransientEntityStore) {
        byType.clear()
        byEntity.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun listenersOf(change: TransientEntityChange): List<IEntityListener<Entity>> {
        val entity = change.transientEntity
        val types = XdModel[entity.type]?.let { node -> generateSequence(node) { it.parentNode }.map { it.entityType.entityType }.toList() }
            ?: listOf(entity.type)
        return (types.flatMap { byType[it].orEmpty() } + byEntity[entity.id].orEmpty()) as List<IEntityListener<Entity>>
    }

    private fun fire(changes: Set<TransientEntityChange>, added: (IEntityListener<Entity>, Entity) -> Unit,
                     updated: (IEntityListener<Entity>, Entity, Entity) -> Unit, removed: (IEntityListener<Entity>, Entity) -> Unit) {
        for (change in changes) {
            val listeners = listenersOf(change)
            if (listeners.isEmpty()) continue
            when (change.changeType) {
                EntityChangeType.ADD -> listeners.forEach { added(it, change.transientEntity) }
                EntityChangeType.UPDATE -> listeners.forEach { updated(it, change.snapshotEntity, change.transientEntity) }
                EntityChangeType.REMOVE -> listeners.forEach { removed(it, change.snapshotEntity) }
            }
        }
    }

    fun fireBeforeConstraints(session: TransientStoreSession, changes: Set<TransientEntityChange>) =
        fire(changes, { l, e -> l.addedSyncBeforeConstraints(e) }, { l, o, c -> l.updatedSyncBeforeConstraints(o, c) },
            { l, e -> l.removedSyncBeforeConstraints(e) })

    fun fireSync(session: TransientStoreSession, changes: Set<TransientEntityChange>) =
        fire(changes, { l, e -> l.addedSync(e) }, { l, o, c -> l.updatedSync(o, c) }, { l, e -> l.removedSync(e) })

    fun fireAsync(session: TransientStoreSession, changes: Set<TransientEntityChange>) =
        fire(changes, { l, e -> l.addedAsync(e) }, { l, o, c -> l.updatedAsync(o, c) }, { l, e -> l.removedAsync(e) })
}
