package jetbrains.charisma.persistent.sortOrder

import jetbrains.exodus.entitystore.Entity

/**
 * Walks a folder's issues in their new order after a move, and tells whether the moved issue and the issue it
 * now trails were met on the way.
 */
interface ReorderIterator : MutableIterator<Entity> {
    fun hasLeading(): Boolean

    fun hasMoved(): Boolean
}
