package jetbrains.charisma.persistent.sortOrder

import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import java.io.InputStream
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterableHandle
import jetbrains.exodus.entitystore.EntityIterableType
import jetbrains.exodus.entitystore.EntityIterator
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.NonDisposableEntityIterator
import jetbrains.exodus.entitystore.iterate.PropertyValueIterator
import jetbrains.youtrack.core.persistent.order.OrderedLongIterable
import jetbrains.youtrack.gaprest.transientEntityStore

/**
 * The entities of one type whose local ids a saved custom order lists, in that order. Read as a property index,
 * each entity's value is its position, so sorting by it keeps the saved order. [input] opens the saved ids anew
 * for each iteration.
 */
class SerializedIdsEntityIterable(private val input: () -> InputStream,
                                  private val typeId: Int) :
        EntityIterableBase(transientEntityStore.threadSessionOrThrow.persistentTransaction) {

    override fun getEntityTypeId(): Int = typeId

    override fun canBeCached(): Boolean = false

    override fun getHandleImpl(): EntityIterableHandle =
            SerializedIdsEntityIterableHandle(store, EntityIterableType.ENTITIES_WITH_PROPERTY_SORTED_BY_VALUE)

    override fun getIteratorImpl(txn: PersistentStoreTransaction): EntityIterator {
        val ids = OrderedLongIterable(input()).iterator()
        return object : NonDisposableEntityIterator(this), PropertyValueIterator {
            private var position = 0

            override fun hasNextImpl(): Boolean = ids.hasNext()

            override fun nextIdImpl(): EntityId {
                position++
                return PersistentEntityId(typeId, ids.next())
            }

            override fun currentValue(): Comparable<Int> = position
        }
    }
}
