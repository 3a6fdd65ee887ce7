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
 * A sorted iterable that tells [callback] of each entity as iteration reaches it, and that the order is finished
 * when it runs out.
 */
class SortIterableWithCallBack(private val sorted: EntityIterableBase,
                               private val callback: OrderedEntitiesListener?) : EntityIterableBase(sorted.transaction) {

    override fun getEntityTypeId(): Int = sorted.entityTypeId

    override fun isSortResult(): Boolean = true

    override fun canBeCached(): Boolean = false

    override fun getHandleImpl(): EntityIterableHandle = sorted.handle

    override fun getIteratorImpl(txn: PersistentStoreTransaction): EntityIterator {
        val source = sorted.getIteratorImpl(txn) as EntityIteratorBase
        return object : NonDisposableEntityIterator(this) {
            private var finished = false

            override fun hasNextImpl(): Boolean {
                val result = source.hasNext()
                if (!result && !finished) {
                    finished = true
                    callback?.onOrderFinished()
                }
                return result
            }

            override fun nextIdImpl(): EntityId? = source.nextId()?.also { callback?.onEntityOrdered(it) }
        }
    }
}
