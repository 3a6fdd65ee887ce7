/*
 * Holds store-level iterables for the query engine: all issues, and the distinct users that user
 * bundles aggregate. register records the store in a weakly keyed set shared by all instances. It
 * then attaches an updatable cached set of issue ids to the transaction under this iterable's
 * handle.
 */
package jetbrains.charisma.persistent.queries

import java.util.Collections
import java.util.WeakHashMap
import jetbrains.exodus.entitystore.EntityIterableHandle
import jetbrains.exodus.entitystore.EntityIterableType
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.UpdatableEntityIdSortedSetCachedInstanceIterable

/**
 * All issues. Once [register]ed, the store keeps them as a sticky cached set that each transaction updates.
 */
class AllIssuesIterable(engine: YouTrackTransientQueryEngine, txn: PersistentStoreTransaction) :
        EntitiesOfTypeIterable(txn, engine.issueType) {

    override fun getHandleImpl(): EntitiesOfTypeIterableHandle = object : EntitiesOfTypeIterableHandle(this) {
        // Stickiness is decided per store, so a register call through one instance makes every
        // all-issues handle of that store sticky.
        override fun isSticky(): Boolean = store in registered
    }

    fun register(txn: PersistentStoreTransaction) {
        registered.add(store)
        txn.registerStickyObject(handle, UpdatableEntityIdSortedSetCachedInstanceIterable(txn, EntitiesOfTypeIterable(txn, entityTypeId)))
    }

    companion object {
        /**
         * Weak keys let a store that is no longer referenced be collected; the synchronized
         * wrapper allows access from several threads.
         */
        private val registered: MutableSet<PersistentEntityStoreImpl> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
    }
}

/**
 * The users that some user bundle aggregates, each once.
 */
class AllUsersInUserBundlesIterable(private val engine: YouTrackTransientQueryEngine, txn: PersistentStoreTransaction) :
        EntityIterableBase(txn) {
    /**
     * The non-null assertion throws when the aggregated-users link id has no name in the store.
     */
    private val users = EntitiesOfTypeIterable(txn, engine.usersBundleType)
            .selectManyDistinct(txn.store.getLinkName(txn, engine.aggregatedUsersLinkId)!!) as EntityIterableBase

    override fun getEntityTypeId(): Int = engine.userType

    override fun getIteratorImpl(txn: PersistentStoreTransaction) = users.getIteratorImpl(txn)

    /**
     * Iteration and the handle both come from the inner distinct query; this class only reports
     * the user type as its entity type.
     */
    override fun getHandleImpl(): EntityIterableHandle = users.handle
}

/**
 * True for the results of a full-text search.
 */
internal fun isTextSearchIterable(iterable: EntityIterableBase): Boolean = iterable.handle.type == EntityIterableType.SEARCH_RESULTS
