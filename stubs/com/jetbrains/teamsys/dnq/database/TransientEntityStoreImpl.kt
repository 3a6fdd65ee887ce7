// Stand-in for the kotlinx.dnq transient store (outside code): sessions over Xodus transactions, change tracking, flush.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.exodus.database.TransientChangesTracker
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.exodus.database.exceptions.CantRemoveEntityException
import jetbrains.exodus.database.exceptions.CardinalityViolationException
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.database.exceptions.UniqueIndexViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.SortEngine
import jetbrains.teamsys.dnq.runtime.queries.TransientQueryEngine
import jetbrains.exodus.query.metadata.ModelMetaData
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.exodus.util.ByteArraySizedInputStream
import kotlinx.dnq.XdModel
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdParentLink
import java.io.File
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList

open class TransientEntityStoreImpl() : TransientEntityStore {
    private lateinit var store: PersistentEntityStoreImpl
    private var engine: QueryEngine? = null
    private val threadSessions = ThreadLocal<TransientSessionImpl?>()
    internal val listeners = CopyOnWriteArrayList<TransientStoreSessionListener>()
    override var modelMetaData: ModelMetaData? = null
    override var changesMultiplexer: IEventsMultiplexer? = null

    constructor(persistentStore: PersistentEntityStoreImpl) : this() {
        setPersistentStore(persistentStore)
    }

    init {
        DnqUtils.setTransientStore(this)
    }

    override val persistentStore: PersistentEntityStoreImpl get() = store

    fun setPersistentStore(persistentStore: PersistentEntityStore) {
        store = persistentStore as PersistentEntityStoreImpl
    }

    override val queryEngine: QueryEngine
        get() = engine ?: TransientQueryEngine(modelMetaData ?: XdModel.buildModelMetaData().also { modelMetaData = it }, store)
            .also { engine = it }

    fun setQueryEngine(queryEngine: QueryEngine) {
        engine = queryEngine
        if (queryEngine.sortEngine == null) queryEngine.sortEngine = SortEngine(queryEngine)
        if (modelMetaData == null) modelMetaData = queryEngine.modelMetaData
    }

    override val threadSession: TransientStoreSession? get() = threadSessions.get()

    val session: TransientStoreSession get() = threadSessionOrThrow

    internal fun setThreadSession(session: TransientSessionImpl?) = threadSessions.set(session)

    override fun beginSession(): TransientSessionImpl = TransientSessionImpl(this, false)

    override fun beginReadonlySession(): TransientSessionImpl = TransientSessionImpl(this, true)

    override fun addListener(listener: TransientStoreSessionListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: TransientStoreSessionListener) {
        listeners.remove(listener)
    }

    /** Runs [block] in the current session, or in a new one that is committed after it. */
    override fun <T> transactional(readonly: Boolean, queryCancellingPolicy: QueryCancellingPolicy?, isNew: Boolean,
                                   block: (TransientStoreSession) -> T): T {
        val current = threadSessions.get()
        if (current != null && !isNew) return block(current)
        val session = if (readonly) beginReadonlySession() else beginSession()
        if (queryCancellingPolicy != null) session.queryCancellingPolicy = queryCancellingPolicy
        try {
            val result = block(session)
            if (session.isOpened) session.commit()
            return result
        } finally {
            if (session.isOpened) session.abort()
        }
    }

    override fun getName(): String = store.name
    override fun getLocation(): String = store.location
    override fun beginTransaction(): StoreTransaction = beginSession()
    override fun beginExclusiveTransaction(): StoreTransaction = beginSession()
    override fun beginReadonlyTransaction(): StoreTransaction = beginReadonlySession()
    override fun getCurrentTransaction(): StoreTransaction? = threadSession
    override fun close() {
        changesMultiplexer?.onClose(this)
    }
}

val TransientEntityStore.threadSessionOrThrow: TransientStoreSession
    get() = threadSession ?: throw IllegalStateException("There is no current transaction")

class TransientSessionImpl(private val transientStore: TransientEntityStoreImpl, private val readonly: Boolean) :
    TransientStoreSession, StoreTransaction {
    private val previous = transientStore.threadSession as TransientSessionImpl?
    override fun getStore(): TransientEntityStoreImpl = transientStore
    val txn: PersistentStoreTransaction =
        if (readonly) store.persistentStore.beginReadonlyTransaction() else store.persistentStore.beginTransaction()
    private var state = 0 // 0 open, 1 committed, 2 aborted
    private val writes = ArrayList<() -> Any?>() // the writes since the last flush, done again when a flush conflicts
    override var transientChangesTracker = TransientChangesTrackerImpl(this)
        private set
    override val persistentTransaction: PersistentStoreTransaction get() = txn

    init {
        store.setThreadSession(this)
    }

    override val isOpened get() = state == 0
    override val isCommitted get() = state == 1
    override val isAborted get() = state == 2

    override fun hasChanges() = transientChangesTracker.hasChanges()

    override fun newEntity(persistentEntity: Entity): TransientEntityImpl = when (persistentEntity) {
        is TransientEntityImpl -> if (persistentEntity.session === this) persistentEntity else TransientEntityImpl(this, persistentEntity.id)
        else -> TransientEntityImpl(this, persistentEntity.id as PersistentEntityId)
    }

    override fun newLocalCopy(entity: TransientEntity): TransientEntity = newEntity(entity)

    // Query results here are the persistent transaction's own iterables, returned as they are, so
    // their elements are persistent entities of the database; dnq wraps such iterables so that
    // they give transient entities of the session.
    override fun createPersistentEntityIterableWrapper(wrappedIterable: EntityIterable): EntityIterable = wrappedIterable

    override fun newEntity(entityType: String): TransientEntityImpl {
        assertWritable()
        val entity = TransientEntityImpl(this, txn.newEntity(entityType).id)
        writes.add { txn.saveEntity(entity) }
        transientChangesTracker.entityAdded(entity)
        return entity
    }

    override fun getEntity(id: EntityId): TransientEntityImpl = newEntity(txn.getEntity(id))

    override fun toEntityId(representation: String): EntityId = txn.toEntityId(representation)

    private fun assertWritable() {
        if (readonly) throw ReadonlyTransactionException()
    }

    // the persistent transaction does the rest of the work
    override fun isIdempotent() = txn.isIdempotent && !hasChanges()
    override fun isReadonly() = readonly
    override fun isFinished() = state != 0
    override fun getSnapshot(): StoreTransaction = txn.snapshot
    override fun saveEntity(entity: Entity) = txn.saveEntity(entity)
    override fun getEntityTypes(): List<String> = txn.entityTypes
    override fun getAll(entityType: String): EntityIterable = txn.getAll(entityType)
    override fun getSingletonIterable(entity: Entity): EntityIterable = txn.getSingletonIterable(entity)
    override fun find(entityType: String, propertyName: String, value: Comparable<*>): EntityIterable =
        txn.find(entityType, propertyName, value)
    override fun find(entityType: String, propertyName: String, minValue: Comparable<*>, maxValue: Comparable<*>): EntityIterable =
        txn.find(entityType, propertyName, minValue, maxValue)
    override fun findContaining(entityType: String, propertyName: String, value: String, ignoreCase: Boolean): EntityIterable =
        txn.findContaining(entityType, propertyName, value, ignoreCase)
    override fun findStartingWith(entityType: String, propertyName: String, value: String): EntityIterable =
        txn.findStartingWith(entityType, propertyName, value)
    override fun findIds(entityType: String, minValue: Long, maxValue: Long): EntityIterable = txn.findIds(entityType, minValue, maxValue)
    override fun findWithProp(entityType: String, propertyName: String): EntityIterable = txn.findWithProp(entityType, propertyName)
    override fun findWithBlob(entityType: String, blobName: String): EntityIterable = txn.findWithBlob(entityType, blobName)
    override fun findLinks(entityType: String, entity: Entity, linkName: String): EntityIterable = txn.findLinks(entityType, entity, linkName)
    override fun findLinks(entityType: String, entities: EntityIterable, linkName: String): EntityIterable =
        txn.findLinks(entityType, entities, linkName)
    override fun findWithLinks(entityType: String, linkName: String): EntityIterable = txn.findWithLinks(entityType, linkName)
    override fun findWithLinks(entityType: String, linkName: String, oppositeEntityType: String, oppositeLinkName: String): EntityIterable =
        txn.findWithLinks(entityType, linkName, oppositeEntityType, oppositeLinkName)
    override fun sort(entityType: String, propertyName: String, ascending: Boolean): EntityIterable = txn.sort(entityType, propertyName, ascending)
    override fun sort(entityType: String, propertyName: String, rightOrder: EntityIterable, ascending: Boolean): EntityIterable =
        txn.sort(entityType, propertyName, rightOrder, ascending)
    override fun sortLinks(entityType: String, sortedLinks: EntityIterable, isMultiple: Boolean, linkName: String, rightOrder: EntityIterable): EntityIterable =
        txn.sortLinks(entityType, sortedLinks, isMultiple, linkName, rightOrder)
    override fun sortLinks(entityType: String, sortedLinks: EntityIterable, isMultiple: Boolean, linkName: String, rightOrder: EntityIterable,
                           oppositeEntityType: String, oppositeLinkName: String): EntityIterable =
        txn.sortLinks(entityType, sortedLinks, isMultiple, linkName, rightOrder, oppositeEntityType, oppositeLinkName)
    override fun mergeSorted(sorted: List<EntityIterable>, comparator: Comparator<Entity>): EntityIterable = txn.mergeSorted(sorted, comparator)
    override fun getSequence(sequenceName: String) = txn.getSequence(sequenceName)
    override fun getSequence(sequenceName: String, initialValue: Long) = txn.getSequence(sequenceName, initialValue)
    override fun setQueryCancellingPolicy(policy: QueryCancellingPolicy?) = txn.setQueryCancellingPolicy(policy)
    override fun getQueryCancellingPolicy(): QueryCancellingPolicy? = txn.queryCancellingPolicy

    override fun flush(): Boolean {
        flushChanges()
        return true
    }

    override fun revert() {
        txn.revert()
        writes.clear()
        transientChangesTracker.clear()
    }

    override fun commit(): Boolean {
        try {
            flushChanges()
            if (!txn.isFinished) {
                if (readonly) txn.abort() else writeUntilTaken(txn::commit)
            }
            state = 1
        } finally {
            if (state == 0) abort()
        }
        finish()
        return true
    }

    override fun abort() {
        if (state == 0) {
            state = 2
            if (!txn.isFinished) txn.abort()
            finish()
        }
    }

    private fun finish() {
        transientChangesTracker.dispose()
        if (store.threadSession === this) store.setThreadSession(previous)
    }

    /** Runs hooks, listeners and checks, then writes the changes of the session to the database. */
    private fun flushChanges() {
        if (!transientChangesTracker.hasChanges()) return
        assertWritable()
        var changes = transientChangesTracker.changes
        store.listeners.forEach { it.beforeFlushBeforeConstraints(this, LinkedHashSet(changes)) }
        multiplexer()?.fireBeforeConstraints(this, changes)
        runBeforeFlushHooks()
        changes = transientChangesTracker.changes
        val errors = checkConstraints(changes)
        if (errors.isNotEmpty()) {
            store.listeners.forEach { it.afterConstraintsFail(this, LinkedHashSet(errors)) }
            throw ConstraintsValidationException(errors)
        }
        @Suppress("DEPRECATION")
        store.listeners.forEach { it.beforeFlushAfterConstraints(this, LinkedHashSet(changes)) }
        changes = transientChangesTracker.changes
        changes.forEach { if (it.changeType != EntityChangeType.ADD) it.snapshotEntity }
        writeUntilTaken(txn::flush)
        // the listeners run once the changes are written, in this session: the entities show the written state, and
        // their snapshots (the old entities) still tell what changed; what the listeners change is recorded anew and
        // flushed next
        val flushed = transientChangesTracker
        transientChangesTracker = TransientChangesTrackerImpl(this)
        try {
            store.listeners.forEach { it.flushed(this, LinkedHashSet(changes)) }
            multiplexer()?.fireSync(this, changes)
            multiplexer()?.fireAsync(this, changes)
        } finally {
            flushed.dispose()
        }
        flushChanges()
    }

    /** Flushes or commits txn by [write]: a conflicting one moves txn to the latest state of the database without the changes, which are written again. */
    private fun writeUntilTaken(write: () -> Boolean) {
        while (!write()) writes.forEach { it() }
        writes.clear()
    }

    private fun multiplexer() = store.changesMultiplexer as? TransientChangesMultiplexer

    internal fun <T> write(change: () -> T): T = change().also { writes.add(change) }

    private fun runBeforeFlushHooks() {
        val done = HashSet<EntityId>()
        while (true) {
            val pending = transientChangesTracker.changes.filter { it.changeType != EntityChangeType.REMOVE && it.transientEntity.id !in done }
            if (pending.isEmpty()) return
            pending.forEach { change ->
                done.add(change.transientEntity.id)
                XdModel[change.transientEntity.type]?.wrap(change.transientEntity)?.beforeFlush()
            }
        }
    }

    private fun checkConstraints(changes: Set<TransientEntityChange>): Set<DataIntegrityViolationException> {
        val errors = LinkedHashSet<DataIntegrityViolationException>()
        for (change in changes) {
            if (change.changeType == EntityChangeType.REMOVE) continue
            val entity = change.transientEntity
            val node = XdModel[entity.type] ?: continue
            val xd = node.wrap(entity)
            for ((name, property) in node.properties) {
                errors.addAll(property.check(xd, name))
                val dbName = property.dbName(name)
                if (property.unique && !TransientStoreUtil.isPostponeUniqueIndexes() && (entity.isNew || entity.hasChanges(dbName))) {
                    val value = entity.getProperty(dbName) ?: continue
                    var owner = node
                    while (owner.parentNode?.properties?.containsKey(name) == true) owner = owner.parentNode!!
                    val same = store.queryEngine.query(owner.entityType.entityType, PropertyEqual(dbName, value))
                    if (same.count { it.id != entity.id } > 0) errors.add(UniqueIndexViolationException(entity, dbName, value))
                }
            }
            val parents = node.links.filterValues { it is XdParentLink<*, *> }
            for ((name, link) in node.links) {
                if (!link.required || (link is XdParentLink<*, *> && parents.size > 1)) continue
                val dbName = link.dbName(name)
                val empty = if (link.end.multiple) entity.getLinks(dbName).isEmpty else entity.getLink(dbName) == null
                if (empty) errors.add(CardinalityViolationException("Link [$dbName] of [$entity] is required", entity, dbName))
            }
            if (parents.size > 1 && parents.all { (name, link) -> entity.getLink(link.dbName(name)) == null }) {
                errors.add(CardinalityViolationException("One of the links ${parents.keys} of [$entity] is required", entity, parents.keys.first()))
            }
        }
        return errors
    }

    /** Deletes an entity and applies the delete policies of its links and of links to it. */
    internal fun deleteEntity(entity: TransientEntityImpl) {
        assertWritable()
        if (transientChangesTracker.isRemoved(entity)) return
        transientChangesTracker.entityRemoving(entity)
        val node = XdModel[entity.type]
        if (node != null) {
            for ((name, link) in node.links) {
                val dbName = link.dbName(name)
                for (target in entity.getLinks(dbName).map { newEntity(it) }) {
                    if (link.onDelete == OnDeletePolicy.CASCADE) {
                        link.oppositeDbName?.let { target.deleteLink(it, entity) }
                        deleteEntity(target)
                    } else {
                        link.removeTarget(entity, dbName, target)
                    }
                }
            }
            for ((source, entry) in XdModel.linksTo(entity.type)) {
                val link = entry.value
                val dbName = link.dbName(entry.key)
                val holders = txn.findLinks(source.entityType.entityType, entity, dbName).map { newEntity(it) }
                    .filter { !transientChangesTracker.isRemoved(it) }
                for (holder in holders) {
                    when {
                        link.onTargetDelete == OnDeletePolicy.CASCADE -> deleteEntity(holder)
                        link.onTargetDelete == OnDeletePolicy.CLEAR || link.oppositeDbName != null ->
                            holder.deleteLink(dbName, entity)
                        else -> throw ConstraintsValidationException(CantRemoveEntityException(entity,
                            "Can't delete $entity: it is referenced by [${entry.key}] of $holder", listOf(holder.toString())))
                    }
                }
            }
        }
        entity.deleteInStore()
        transientChangesTracker.entityRemoved(entity)
    }
}

/** An entity read and changed in one session; changes are recorded for listeners and checks. */
open class TransientEntityImpl(private val origin: TransientSessionImpl, id: PersistentEntityId) :
    PersistentEntity(origin.store.persistentStore, id), TransientEntity {

    /** The current session of the thread that uses the entity (each thread works in its own), else the one it was read in. */
    val session: TransientSessionImpl
        get() = origin.store.threadSession as TransientSessionImpl? ?: origin

    internal open val tracker get() = session.transientChangesTracker

    override fun getTransaction(): PersistentStoreTransaction = session.txn
    override fun getStore(): EntityStore = session.store
    override val store: TransientEntityStore get() = session.store
    override val persistentEntity: PersistentEntity get() = PersistentEntity(session.store.persistentStore, id)
    override val isNew: Boolean get() = tracker.isNew(this)
    override val isRemoved: Boolean get() = tracker.isRemoved(this)

    private fun property(name: String, change: () -> Boolean): Boolean =
        session.write(change).also { if (it) tracker.propertyChanged(this, name) }

    private fun link(name: String, change: () -> Boolean): Boolean =
        session.write(change).also { if (it) tracker.linkChanged(this, name) }

    override fun setProperty(propertyName: String, value: Comparable<*>): Boolean = property(propertyName) { super.setProperty(propertyName, value) }
    override fun deleteProperty(propertyName: String): Boolean = property(propertyName) { super.deleteProperty(propertyName) }
    override fun setBlob(blobName: String, blob: InputStream) {
        // read once: a refused flush or commit writes the blob again, from its bytes
        val content = blob.readBytes()
        property(blobName) { super.setBlob(blobName, ByteArraySizedInputStream(content)); true }
    }
    override fun setBlob(blobName: String, file: File) {
        property(blobName) { super.setBlob(blobName, file); true }
    }
    override fun setBlobString(blobName: String, blobString: String): Boolean = property(blobName) { super.setBlobString(blobName, blobString) }
    override fun deleteBlob(blobName: String): Boolean = property(blobName) { super.deleteBlob(blobName) }
    override fun addLink(linkName: String, target: Entity): Boolean = link(linkName) { super.addLink(linkName, target) }
    override fun addLink(linkName: String, targetId: EntityId): Boolean = link(linkName) { super.addLink(linkName, targetId) }
    override fun setLink(linkName: String, target: Entity?): Boolean = link(linkName) { super.setLink(linkName, target) }
    override fun setLink(linkName: String, targetId: EntityId): Boolean = link(linkName) { super.setLink(linkName, targetId) }
    override fun deleteLink(linkName: String, target: Entity): Boolean = link(linkName) { super.deleteLink(linkName, target) }
    override fun deleteLink(linkName: String, targetId: EntityId): Boolean = link(linkName) { super.deleteLink(linkName, targetId) }
    override fun deleteLinks(linkName: String) {
        // a change only when there were links to delete
        link(linkName) { val had = !super.getLinks(linkName).isEmpty; super.deleteLinks(linkName); had }
    }

    /**
     * Only the single link is turned into an entity of the current session; getLinks is inherited
     * from PersistentEntity, so its elements stay persistent entities, whereas dnq gives transient
     * entities for both.
     */
    override fun getLink(linkName: String): Entity? = super.getLink(linkName)?.let { session.newEntity(it) }

    override fun delete(): Boolean {
        session.deleteEntity(this)
        return true
    }

    internal fun deleteInStore() = session.write { super.delete() }

    override fun hasChanges() = tracker.hasChanges(this)
    override fun hasChanges(property: String) = tracker.hasChanges(this, property)
    override fun hasChangesExcepting(properties: Array<String>) = tracker.hasChangesExcepting(this, properties.toSet())

    private fun linkDiff(names: Collection<String>, added: Boolean): EntityIterable {
        val snapshot = if (isNew) null else tracker.getSnapshotEntity(this)
        val result = ArrayList<Pair<String, Entity>>()
        for (name in names) {
            val now = if (isRemoved) emptyList() else TransientEntityImpl(session, id).getLinks(name).toList()
            val before = snapshot?.getLinks(name)?.toList() ?: emptyList()
            val nowIds = now.map { it.id }.toSet()
            val beforeIds = before.map { it.id }.toSet()
            if (added) now.filter { it.id !in beforeIds }.forEach { result.add(name to session.newEntity(it)) }
            else before.filter { it.id !in nowIds }.forEach { result.add(name to session.newEntity(it)) }
        }
        return ListEntityIterable(result, txn = session)
    }

    override fun getAddedLinks(name: String): EntityIterable = linkDiff(listOf(name), true)
    override fun getRemovedLinks(name: String): EntityIterable = linkDiff(listOf(name), false)
    override fun getAddedLinks(linkNames: Set<String>): EntityIterable = linkDiff(linkNames, true)
    override fun getRemovedLinks(linkNames: Set<String>): EntityIterable = linkDiff(linkNames, false)

    override fun getPropertyOldValue(propertyName: String): Comparable<*>? =
        if (isNew) null else tracker.getSnapshotEntity(this).getProperty(propertyName)

    override fun toString() = "$type[${id}]"
}

/** The entity as it was when the session started or last flushed; read only; its changes are those recorded by [tracker]. */
class SnapshotEntity(session: TransientSessionImpl, id: PersistentEntityId, private val snapshot: PersistentStoreTransaction,
                     override val tracker: TransientChangesTrackerImpl) : TransientEntityImpl(session, id) {
    override fun getTransaction(): PersistentStoreTransaction = snapshot
    // a target removed in this transaction reads as it was before its removal
    override fun getLinks(linkName: String): EntityIterable = ListEntityIterable(super.getLinks(linkName).map { session.newEntity(it) }
        .map { null to if (tracker.isRemoved(it)) tracker.getSnapshotEntity(it) else it }, txn = session)
    override fun setProperty(propertyName: String, value: Comparable<*>): Boolean = throw ReadonlyTransactionException()
    override fun deleteProperty(propertyName: String): Boolean = throw ReadonlyTransactionException()
    override fun delete(): Boolean = throw ReadonlyTransactionException()
    override val isNew get() = false
    override val isRemoved get() = false
}

class TransientChangesTrackerImpl(private val session: TransientSessionImpl) : TransientChangesTracker {
    private val entities = LinkedHashMap<EntityId, TransientEntityImpl>()
    private val added = HashSet<EntityId>()
    private val removed = LinkedHashSet<EntityId>()
    private val removing = HashSet<EntityId>()
    private val properties = HashMap<EntityId, MutableSet<String>>()
    private val links = HashMap<EntityId, MutableSet<String>>()
    private var snapshot: PersistentStoreTransaction? = null

    private fun snapshotTxn(): PersistentStoreTransaction = snapshot ?: session.txn.snapshot.also { snapshot = it }

    internal fun entityAdded(e: TransientEntityImpl) {
        entities[e.id] = e
        added.add(e.id)
    }

    internal fun entityRemoving(e: TransientEntityImpl) {
        removing.add(e.id)
        entities.putIfAbsent(e.id, e)
    }

    internal fun entityRemoved(e: TransientEntityImpl) {
        removed.add(e.id)
        entities.putIfAbsent(e.id, e)
    }

    internal fun propertyChanged(e: TransientEntityImpl, name: String) {
        entities.putIfAbsent(e.id, e)
        properties.getOrPut(e.id) { LinkedHashSet() }.add(name)
    }

    internal fun linkChanged(e: TransientEntityImpl, name: String) {
        entities.putIfAbsent(e.id, e)
        links.getOrPut(e.id) { LinkedHashSet() }.add(name)
    }

    fun hasChanges() = entities.isNotEmpty()
    fun hasChanges(e: Entity) = e.id in entities
    fun hasChanges(e: Entity, name: String) = properties[e.id]?.contains(name) == true || links[e.id]?.contains(name) == true
    fun hasChangesExcepting(e: Entity, names: Set<String>) =
        properties[e.id].orEmpty().any { it !in names } || links[e.id].orEmpty().any { it !in names }

    override fun isNew(e: TransientEntity) = e.id in added
    override fun isRemoved(e: TransientEntity) = e.id in removed || e.id in removing

    override val changes: Set<TransientEntityChange>
        get() = entities.values.mapNotNullTo(LinkedHashSet()) { e ->
            val isAdded = e.id in added
            val isRemoved = e.id in removed
            when {
                isAdded && isRemoved -> null
                isAdded -> TransientEntityChange(this, e, properties[e.id], links[e.id], EntityChangeType.ADD)
                isRemoved -> TransientEntityChange(this, e, properties[e.id], links[e.id], EntityChangeType.REMOVE)
                else -> TransientEntityChange(this, e, properties[e.id], links[e.id], EntityChangeType.UPDATE)
            }
        }

    override val changedEntities: Set<TransientEntity> get() = entities.values.filterTo(LinkedHashSet()) { it.id !in removed }
    override val removedEntities: Set<TransientEntity> get() = removed.mapNotNullTo(LinkedHashSet()) { entities[it] }
    override val affectedEntityTypes: Set<String> get() = entities.values.mapTo(LinkedHashSet()) { it.type }
    override fun getChangedProperties(e: TransientEntity): Set<String>? = properties[e.id]
    override fun getChangedLinks(e: TransientEntity): Set<String>? = links[e.id]

    override fun getSnapshotEntity(e: TransientEntity): TransientEntity =
        e as? SnapshotEntity ?: SnapshotEntity(session, e.id as PersistentEntityId, snapshotTxn(), this)

    internal fun clear() {
        snapshot?.abort()
        snapshot = null
        entities.clear(); added.clear(); removed.clear(); removing.clear(); properties.clear(); links.clear()
    }

    internal fun dispose() = clear()
}

/** A list of entities read as an entity iterable; each element knows the link it came from. */
class ListEntityIterable(private val items: List<Pair<String?, Entity>>, private val txn: StoreTransaction? = null) : EntityIterable {
    constructor(entities: Iterable<Entity>) : this(entities.map { null to it })

    private val entities get() = items.map { it.second }

    override fun iterator(): jetbrains.exodus.entitystore.iterate.EntityIteratorWithPropId = object : jetbrains.exodus.entitystore.iterate.EntityIteratorWithPropId {
        private var index = -1
        override fun hasNext() = index + 1 < items.size
        override fun next(): Entity = items[++index].second
        /** The link of the element that next() returns. */
        override fun currentLinkName(): String? = items.getOrNull(index + 1)?.first
        override fun skip(number: Int): Boolean {
            index += number
            return hasNext()
        }
        override fun nextId(): EntityId = next().id
        override fun dispose() = true
        override fun shouldBeDisposed() = false
        override fun remove() = throw UnsupportedOperationException()
    }

    override fun getTransaction(): StoreTransaction = txn ?: throw IllegalStateException("No transaction")
    override fun isEmpty() = items.isEmpty()
    override fun size() = items.size.toLong()
    override fun count() = size()
    override fun getRoughCount() = size()
    override fun getRoughSize() = size()
    override fun indexOf(entity: Entity) = entities.indexOfFirst { it.id == entity.id }
    override fun contains(entity: Entity) = indexOf(entity) >= 0
    private fun ids(other: EntityIterable) = other.map { it.id }.toSet()
    override fun intersect(right: EntityIterable) = ids(right).let { r -> ListEntityIterable(items.filter { it.second.id in r }, txn) }
    override fun intersectSavingOrder(right: EntityIterable) = intersect(right)
    override fun union(right: EntityIterable) = concat(right).distinct()
    override fun minus(right: EntityIterable) = ids(right).let { r -> ListEntityIterable(items.filter { it.second.id !in r }, txn) }
    override fun concat(right: EntityIterable) = ListEntityIterable(items + right.map { null to it }, txn)
    override fun skip(number: Int) = ListEntityIterable(items.drop(number), txn)
    override fun take(number: Int) = ListEntityIterable(items.take(number), txn)
    override fun distinct() = ListEntityIterable(items.distinctBy { it.second.id }, txn)
    override fun selectDistinct(linkName: String) =
        ListEntityIterable(entities.mapNotNull { it.getLink(linkName) }.distinctBy { it.id }.map { null to it }, txn)
    override fun selectManyDistinct(linkName: String) =
        ListEntityIterable(entities.flatMap { it.getLinks(linkName) }.distinctBy { it.id }.map { null to it }, txn)
    override fun getFirst(): Entity? = items.firstOrNull()?.second
    override fun getLast(): Entity? = items.lastOrNull()?.second
    override fun reverse() = ListEntityIterable(items.reversed(), txn)
    override fun isSortResult() = false
    override fun asSortResult() = this
}
