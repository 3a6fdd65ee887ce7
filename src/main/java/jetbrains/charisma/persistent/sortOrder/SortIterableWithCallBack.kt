/*
 * Wraps an already sorted iterable so that a listener learns, during iteration, which entities
 * come from the saved ids and when the sequence ends. The saved ids are read into a set once per
 * iterator, and the sorted source supplies the ids in its own order.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterableHandle
import jetbrains.exodus.entitystore.EntityIterator
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.EntityIteratorBase
import jetbrains.exodus.entitystore.iterate.NonDisposableEntityIterator
import jetbrains.youtrack.api.parser.OrderedEntitiesListener

/**
 * A sorted iterable that tells [callback] of each entity that [savedIds] places as iteration reaches it, and that the
 * order is finished when it runs out.
 */
class SortIterableWithCallBack(private val sorted: EntityIterableBase,
                               private val callback: OrderedEntitiesListener?,
                               private val savedIds: EntityIterableBase) : EntityIterableBase(sorted.transaction) {

    override fun getEntityTypeId(): Int = sorted.entityTypeId

    override fun isSortResult(): Boolean = true

    override fun canBeCached(): Boolean = false

    override fun getHandleImpl(): EntityIterableHandle = sorted.handle

    override fun getIteratorImpl(txn: PersistentStoreTransaction): EntityIterator {
        val source = sorted.getIteratorImpl(txn) as EntityIteratorBase
        // Collects every saved id up front, so each check during iteration is a set lookup; a null
        // saved id throws.
        val placed = HashSet<EntityId>().apply { savedIds.getIteratorImpl(txn).let { while (it.hasNext()) add(it.nextId()!!) } }
        return object : NonDisposableEntityIterator(this) {
            private var finished = false

            override fun hasNextImpl(): Boolean {
                val result = source.hasNext()
                // The finished flag keeps onOrderFinished to one call per iterator, even if
                // hasNext is asked again after the end.
                if (!result && !finished) {
                    finished = true
                    callback?.onOrderFinished()
                }
                return result
            }

            /**
             * Ids pass through unchanged; only those in the saved set are reported to the
             * listener.
             */
            override fun nextIdImpl(): EntityId? = source.nextId()?.also { if (it in placed) callback?.onEntityOrdered(it) }
        }
    }
}
