// Stand-in for the transient session layer of the kotlinx.dnq ORM (outside code): store, session, entity and change types.
package jetbrains.exodus.database

import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.query.QueryEngine

enum class EntityChangeType { ADD, UPDATE, REMOVE }

interface TransientEntity : Entity {
    val store: TransientEntityStore
    val persistentEntity: PersistentEntity
    val isNew: Boolean
    val isRemoved: Boolean
    fun hasChanges(): Boolean
    fun hasChanges(property: String): Boolean
    fun hasChangesExcepting(properties: Array<String>): Boolean
    fun getAddedLinks(name: String): EntityIterable
    fun getRemovedLinks(name: String): EntityIterable
    fun getAddedLinks(linkNames: Set<String>): EntityIterable
    fun getRemovedLinks(linkNames: Set<String>): EntityIterable
    fun getPropertyOldValue(propertyName: String): Comparable<*>?
}

interface TransientEntityStore : EntityStore {
    val persistentStore: PersistentEntityStore
    val queryEngine: QueryEngine
    val modelMetaData: jetbrains.exodus.query.metadata.ModelMetaData?
    val threadSession: TransientStoreSession?
    val changesMultiplexer: IEventsMultiplexer?
    fun beginSession(): TransientStoreSession
    fun beginReadonlySession(): TransientStoreSession
    fun addListener(listener: TransientStoreSessionListener)
    /**
     * This stub ignores the priority argument and adds the listener exactly as the one-argument
     * form does; in kotlinx.dnq the priority sets the order in which listeners are called.
     */
    fun addListener(listener: TransientStoreSessionListener, priority: Int) = addListener(listener)
    fun removeListener(listener: TransientStoreSessionListener)
    fun <T> transactional(readonly: Boolean = false, queryCancellingPolicy: QueryCancellingPolicy? = null,
                          isNew: Boolean = false, block: (TransientStoreSession) -> T): T

    /** Drops the entity type, with whatever is left of it, from the persistent store in its current transaction. */
    fun deleteEntityTypeRefactoring(entityTypeName: String) =
        (persistentStore as jetbrains.exodus.entitystore.PersistentEntityStoreImpl).deleteEntityType(entityTypeName)
}

interface TransientStoreSession : StoreTransaction {
    override fun getStore(): TransientEntityStore
    val transientChangesTracker: TransientChangesTracker
    val persistentTransaction: PersistentStoreTransaction
    val isOpened: Boolean
    val isAborted: Boolean
    val isCommitted: Boolean
    fun hasChanges(): Boolean
    fun newEntity(persistentEntity: Entity): TransientEntity
    fun newLocalCopy(entity: TransientEntity): TransientEntity
    fun createPersistentEntityIterableWrapper(wrappedIterable: EntityIterable): EntityIterable
}

class TransientEntityChange(
    val changesTracker: TransientChangesTracker,
    val transientEntity: TransientEntity,
    val changedProperties: Set<String>?,
    val changedLinks: Set<String>?,
    val changeType: EntityChangeType
) {
    /** The entity as it was before the change: the flush takes it before it writes, for the listeners after the write. */
    @get:JvmName("snapshotEntity")
    val snapshotEntity: TransientEntity by lazy { changesTracker.getSnapshotEntity(transientEntity) }

    fun getSnapshotEntity(): TransientEntity = snapshotEntity
    override fun toString() = "$changeType:$transientEntity"
}

interface TransientChangesTracker {
    val changes: Set<TransientEntityChange>
    val changesDescription: Set<TransientEntityChange> get() = changes
    val changedEntities: Set<TransientEntity>
    val removedEntities: Set<TransientEntity>
    val affectedEntityTypes: Set<String>
    fun getChangedProperties(e: TransientEntity): Set<String>?
    fun getChangedLinks(e: TransientEntity): Set<String>?
    fun getSnapshotEntity(e: TransientEntity): TransientEntity
    fun isNew(e: TransientEntity): Boolean
    fun isRemoved(e: TransientEntity): Boolean
}

interface TransientStoreSessionListener {
    fun flushed(session: TransientStoreSession, changedEntities: MutableSet<TransientEntityChange>) {}
    fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: MutableSet<TransientEntityChange>) {}
    @Deprecated("")
    fun beforeFlushAfterConstraints(session: TransientStoreSession, changedEntities: MutableSet<TransientEntityChange>) {}
    fun afterConstraintsFail(session: TransientStoreSession, exceptions: MutableSet<DataIntegrityViolationException>) {}
}

/** Entity-type listener called by the events multiplexer on flush. */
interface IEntityListener<T : Entity> {
    fun addedSyncBeforeConstraints(added: T) {}
    fun addedSync(added: T) {}
    fun addedAsync(added: T) {}
    fun updatedSyncBeforeConstraints(old: T, current: T) {}
    fun updatedSync(old: T, current: T) {}
    fun updatedAsync(old: T, current: T) {}
    fun removedSyncBeforeConstraints(removed: T) {}
    fun removedSync(removed: T) {}
    fun removedAsync(removed: T) {}
}

interface IEventsMultiplexer {
    fun addListener(entityType: String, listener: IEntityListener<*>)
    fun removeListener(entityType: String, listener: IEntityListener<*>)
    fun addListener(e: Entity, listener: IEntityListener<*>)
    fun removeListener(e: Entity, listener: IEntityListener<*>)
    fun flushed(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>)
    fun onClose(store: TransientEntityStore) {}
}
