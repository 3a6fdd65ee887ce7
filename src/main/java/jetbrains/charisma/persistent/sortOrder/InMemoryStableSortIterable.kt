/*
 * Iterates the entities of source in the order of a pre-sorted property index, using each entity's
 * position in source to break ties between equal values. The iterator walks the index and gathers
 * each run of equal values into a priority queue keyed by source position, then emits that run.
 * Source entities never met in the index follow in source position order, and a null source entry,
 * which stands for a null sort value, is handled last. An optional listener hears about each
 * ordered ID and about the end of the custom order.
 */
package jetbrains.charisma.persistent.sortOrder

import com.jetbrains.teamsys.dnq.database.EntityOperations
import java.util.PriorityQueue
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.PropertyValueIterator
import jetbrains.youtrack.api.parser.OrderedEntitiesListener

// expects that given propIndex iterable should be ordered
class InMemoryStableSortIterable(private val persistentStore: PersistentEntityStore,
                                 private val transientStore: TransientEntityStore,
                                 private val propIndex: EntityIterableBase,
                                 val source: Iterable<Entity>,
                                 private val sourceTypeId: Int,
                                 private val callback: OrderedEntitiesListener?) : Iterable<Entity> {
    /**
     * Requires a transient session on the current thread, and the index iterator must be a
     * PropertyValueIterator so that each entry's value can be read.
     */
    override fun iterator(): Iterator<Entity> =
            StableSortIterator(propIndex.iterator() as PropertyValueIterator,
                    transientStore.threadSession!!)

    inner class StableSortIterator(private val propertyValueIterator: PropertyValueIterator,
                                   private val session: TransientStoreSession) : Iterator<Entity> {
        // Holds the source IDs not yet emitted, each mapped to its one-based position, because
        // hasNextImpl removes an ID as it emits it.
        val rightOrder: MutableMap<EntityId?, Int> = getRightOrder()
        // With equal values, IDs at positions 5 and 2 come out as 2 and then 5.
        private val sameValueQueue: PriorityQueue<EntityId?> = PriorityQueue(4, Comparator<EntityId?> { o1: EntityId?, o2: EntityId? -> rightOrder[o1]!! - rightOrder[o2]!! })
        private var nextId: EntityId? = null
        private var lastValue: Comparable<Any>? = null
        // The first ID of a different value found while filling a run is held back here until the
        // current run is drained.
        private var lastEntityId: EntityId? = null
        private var hasNext = false
        // Caches hasNextImpl's result until next clears it, so repeated hasNext calls do not
        // advance the index.
        private var hasNextValid = false
        private var customOrderFinished = false

        override fun hasNext(): Boolean {
            if (!hasNextValid) {
                hasNext = hasNextImpl()
                hasNextValid = true
            }
            return hasNext
        }

        override fun next(): Entity {
            if (hasNext()) {
                val resultId = nextId
                hasNextValid = false
                callbackIfNeeded()
                return if (resultId != null)
                    persistentStore.getEntity(resultId)?.let {
                        session.newEntity(it)
                    } ?: throw NoSuchElementException() else
                    throw NoSuchElementException()
            } else
                throw NoSuchElementException()
        }

        private fun hasNextImpl(): Boolean {
            val sameValueQueue = this.sameValueQueue
            val rightOrder = this.rightOrder
            // Refills only once the previous run has been fully emitted.
            if (sameValueQueue.isEmpty()) {
                var lastValue = this.lastValue
                if (lastValue != null) {
                    // The held-back ID opens the new run, and the local lastValue keeps its value
                    // for comparison.
                    sameValueQueue.offer(lastEntityId)
                    this.lastValue = null
                    this.lastEntityId = null
                }
                while (propertyValueIterator.hasNext()) {
                    val nextId = propertyValueIterator.nextId()
                    // Skips index entries that are absent from source or already emitted.
                    if (rightOrder.containsKey(nextId)) {
                        val currentValue = propertyValueIterator.currentValue()
                        // A null value counts as equal and joins the run. For example, index x(a,
                        // pos 3), y(a, pos 1), z(b, pos 2): x and y are queued, z is held back,
                        // the output is y, x, and then z opens the next run.
                        if (currentValue != null && lastValue != null && lastValue.compareTo(currentValue) != 0) {
                            this.lastValue = currentValue
                            lastEntityId = nextId
                            break
                        } else {
                            lastValue = currentValue
                            sameValueQueue.offer(nextId)
                        }
                    }
                }
            }
            return when {
                sameValueQueue.isNotEmpty() -> {
                    this.nextId = sameValueQueue.poll()
                    rightOrder.remove(this.nextId)
                    true
                }
                // Once the index is exhausted, the remaining non-null source IDs are queued by
                // position and drained by recursion.
                rightOrder.keys.any { it != null } -> {
                    for (entityId in rightOrder.keys) {
                        if (entityId != null) sameValueQueue.offer(entityId)
                    }
                    hasNextImpl()
                }
                else -> {
                    // The null sort-value entry comes last, with nextId set to null.
                    if (rightOrder.containsKey(null)) {
                        rightOrder.remove(null)
                        this.nextId = null
                        true
                    } else false
                }
            }
        }

        // Reports the custom order as finished once, at the first next() where no following value
        // is held back; the ID returned by that call is still reported, and later ones are not.
        private fun callbackIfNeeded() {
            callback?.let { originalCallback ->
                if (!customOrderFinished) {
                    if (lastEntityId == null || lastValue == null) {
                        customOrderFinished = true
                        originalCallback.onOrderFinished()
                    }
                    nextId?.let {
                        originalCallback.onEntityOrdered(it)
                    }
                }
            }
        }

        fun remove() {
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }

    // positions are one-based
    private fun getRightOrder(): MutableMap<EntityId?, Int> = sequence<EntityId?> {
        for (entity in source) {
            // an entity equal to null stands for the null sort value,
            // yield null entity ID in this case
            if (EntityOperations.equals(entity, null)) yield(null)
            else (entity.id as EntityId).takeIf { entityId ->
                sourceTypeId == entityId.typeId
            }?.let { id -> yield(id) }
        }
    }.mapIndexed { index, entityId -> entityId to (index + 1) }.toMap(LinkedHashMap<EntityId?, Int>())
}
