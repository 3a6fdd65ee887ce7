/*
 * Records which listener ran for which entity on the primary node, and replays those calls on
 * secondary nodes. The record goes into a dedicated Exodus store, in the same environment
 * transaction as the change. Its key starts with the high address and listener ordinal, then the
 * entity id. A secondary subscribes to new-data notifications, scans the records whose address
 * lies between the previous and the new high address, and runs the actions registered under each
 * ordinal. Every access to the ordinal-to-action map synchronizes on the map itself. Secondary
 * actions must be registered before replay meets their ordinal.
 */
package jetbrains.charisma.persistent.multinode

import jetbrains.charisma.persistent.addNewDataListener
import jetbrains.exodus.ArrayByteIterable
import jetbrains.exodus.ByteIterable
import jetbrains.exodus.CompoundByteIterable
import jetbrains.exodus.bindings.IntegerBinding
import jetbrains.exodus.bindings.LongBinding
import jetbrains.exodus.core.dataStructures.hash.IntHashMap
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.entitystore.tables.EntityIdBinding
import jetbrains.exodus.env.StoreConfig
import jetbrains.exodus.util.LightOutputStream
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import kotlin.reflect.KClass

private const val KEY_INVOCATIONS_STORE = "dnqListenersReplicator.invocations"

fun getDnqListenersReplicator(): DnqListenersReplicator = ServiceLocator.getBean("dnqListenersReplicator") as DnqListenersReplicator

@LocalScoped
@Service("dnqListenersReplicator")
class DnqListenersReplicator(@Autowired val persistentEntityStore: PersistentEntityStore) {

    val env = persistentEntityStore.environment
    /**
     * On first access the store is opened in an exclusive transaction; a primary truncates it
     * first, so it starts each run with no records.
     */
    val invocationsStore by lazy {
        env.computeInExclusiveTransaction { txn ->
            if (env.isPrimary) env.truncateStore(KEY_INVOCATIONS_STORE, txn)
            env.openStore(KEY_INVOCATIONS_STORE, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, txn)
        }
    }

    private val le = ListenersEnum(env)

    /**
     * Keys are ordinals returned by le.register; values are the actions a secondary replays.
     */
    val secondaryListeners = IntHashMap<(Entity) -> Unit>()

    init {
        if (multiNodeEnabled) {
            if (isSecondary) {
                // The callback receives the previous and the new high address, which the listener
                // reads as the inclusive scan range.
                DnqGenericSecondaryListener().let { listener -> env.addNewDataListener { prev, high -> listener(prev to high) } }
            }
        }
    }


    /**
     * Unlike the other methods, which do nothing when multi-node is off, this throws
     * IllegalStateException.
     */
    fun registerPrimaryListener(key: Any): Int = if (multiNodeEnabled)
        le.register(key) else throw IllegalStateException("Multi-node is not enabled")


    fun registerSecondaryListener(key: Any, action: (Entity) -> Unit) {
        if (multiNodeEnabled) {
            val dbKey = le.register(key)
            synchronized(secondaryListeners) { secondaryListeners[dbKey] = action }
        }
    }

    fun registerPrimaryListener(clazz: KClass<out Any>, method: String) {
        registerPrimaryListener(xdListenerKey(clazz, method))
    }

    fun <T : XdEntity> registerSecondaryListener(clazz: KClass<out Any>, method: String, action: (T) -> Unit) {
        if (multiNodeEnabled) {
            val dbKey = le.register(xdListenerKey(clazz, method))
            // Wraps the typed action so replay can pass a plain Entity, converted with toXd.
            synchronized(secondaryListeners) { secondaryListeners[dbKey] = { e -> action(e.toXd()) } }
        }
    }

    fun logInvocation(txn: StoreTransaction, key: Any, xdEntity: XdEntity) {
        if (multiNodeEnabled) logInvocation(txn, key, xdEntity.entity)
    }

    fun logInvocation(txn: StoreTransaction, key: Any, entity: Entity) {
        if (multiNodeEnabled) {
            // A transient session is unwrapped to its persistent transaction, so the record joins
            // the same environment transaction as the data. Any other transaction type fails the
            // cast.
            val envTxn = ((if (txn is TransientStoreSession) txn.persistentTransaction else txn) as PersistentStoreTransaction).environmentTransaction
            // The key holds the address this transaction reports when logging, not an address read
            // after commit.
            val initialHighAddress = envTxn.highAddress
            val ordinal = le[key]
            val value: EntityId = entity.id
            val entityIdEntry = EntityIdBinding.objectToEntry(value)
            // The store allows no duplicates, and the entity id is part of the key. Logging the
            // same listener and entity twice at one address therefore leaves a single record.
            invocationsStore.put(envTxn, CompoundByteIterable(arrayOf<ByteIterable>(invocationRecordKey(initialHighAddress, ordinal), entityIdEntry)), entityIdEntry)
        }
    }

    fun logInvocation(clazz: KClass<out Any>, method: String, xdEntity: XdEntity) {
        if (multiNodeEnabled) {
            val currentPersistentSession = DnqUtils.getCurrentPersistentSession()
            logInvocation(currentPersistentSession, xdListenerKey(clazz, method), xdEntity.entity)
        }
    }

    inner class DnqGenericSecondaryListener : (Pair<Long, Long>) -> Unit {
        override fun invoke(addresses: Pair<Long, Long>) {
            val (prevHighAddress, highAddress) = addresses
            // Records are collected in a read-only transaction before any action runs, so no
            // action runs while the cursor is open.
            val invocations = env.computeInReadonlyTransaction { txn ->
                val invocations = ArrayList<Pair<EntityId, (Entity) -> Unit>>()
                invocationsStore.openCursor(txn).use { cursor ->
                    // records are keyed by high address first, so scan from prevHighAddress up to highAddress
                    var entityIdEntry: ByteIterable? = cursor.getSearchKeyRange(invocationRecordKey(prevHighAddress, 0))
                    while (entityIdEntry != null) {
                        val input = cursor.key.iterator()
                        val hiAddress = LongBinding.readCompressed(input)
                        // Both bounds are inclusive. With prev = 100 and high = 250, a record at
                        // 250 is replayed, while one at 251 ends the scan.
                        if (prevHighAddress > hiAddress || highAddress < hiAddress) break
                        val listenerOrdinal = IntegerBinding.readCompressed(input)
                        val entityId = EntityIdBinding.entryToEntityId(entityIdEntry)
                        // An unknown ordinal throws here, so none of the batch's actions run.
                        val function = synchronized(secondaryListeners) { secondaryListeners[listenerOrdinal] }
                                ?: throw IllegalStateException("No secondary listener registered for ordinal = $listenerOrdinal")
                        invocations.add(Pair(entityId, function))
                        entityIdEntry = if (cursor.next) cursor.value else null
                    }
                }
                invocations
            }
            // Each entity is loaded in the current transient session and passed to its action, in
            // store key order.
            transactional {
                val persistentSession: TransientStoreSession = DnqUtils.getCurrentTransientSession()
                invocations.forEach {
                    val entity = persistentSession.getEntity(it.first)
                    it.second.invoke(entity)
                }
            }
        }
    }
}

internal fun invocationRecordKey(highAddress: Long, listenerOrdinal: Int): ArrayByteIterable {
    val stream = LightOutputStream()
    // Scratch buffer that the compressed writers reuse.
    val extra = IntArray(8)
    LongBinding.writeCompressed(stream, highAddress, extra)
    IntegerBinding.writeCompressed(stream, listenerOrdinal, extra)
    return stream.asArrayByteIterable()
}

/**
 * For a class Foo and method bar this yields "class Foo#bar", using KClass.toString.
 */
internal fun xdListenerKey(clazz: KClass<out Any>, method: String) = "$clazz#$method"
