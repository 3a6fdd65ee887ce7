/*
 * Supplies the read and bulk-write members of MutableCollection from iterable and leaves add and
 * remove to implementations. The size, contains and isEmpty members each scan the store again on
 * every call.
 */
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine

/** Stored entities of one REST class as a collection; changing it changes the store. */
interface DatabaseEntities<T : DatabaseEntity> : MutableCollection<T> {
    val entityType: Class<out T>
    val iterable: Iterable<Entity>
    val queryEngine: QueryEngine

    override val size: Int get() = iterable.count()
    override fun isEmpty(): Boolean = !iterable.iterator().hasNext()
    /**
     * An unbound request body is never contained.
     */
    override fun contains(element: T): Boolean = element.isBound && iterable.any { it == element.entity }
    override fun containsAll(elements: Collection<T>): Boolean = elements.all { contains(it) }

    override fun iterator(): MutableIterator<T> {
        // Copies the entities into a list first, so removing through the iterator does not disturb
        // the scan.
        val entities = iterable.toList().iterator()
        return object : MutableIterator<T> {
            private var last: T? = null
            override fun hasNext() = entities.hasNext()
            override fun next(): T = XodusDatabase.wrapAs(entityType, entities.next()).also { last = it }
            override fun remove() {
                // Calling remove before the first next throws IllegalStateException.
                remove(last ?: throw IllegalStateException())
            }
        }
    }

    override fun addAll(elements: Collection<T>): Boolean = elements.fold(false) { changed, it -> add(it) || changed }
    /**
     * Copies elements first, so passing this collection itself still works.
     */
    override fun removeAll(elements: Collection<T>): Boolean = elements.toList().fold(false) { changed, it -> remove(it) || changed }
    /**
     * The filter builds a list of the entities to drop before any removal starts.
     */
    override fun retainAll(elements: Collection<T>): Boolean = removeAll(filter { it !in elements })
}
