/*
 * Wraps an ordered issue stream and yields it with the moved issue placed right after the leading
 * one, or first when there is no leading issue. The iterator walks the wrapped entities and the
 * current order in step and skips the moved issue at its old place. It records whether the leading
 * and moved issues were met, so callers can check the result.
 */
package jetbrains.charisma.persistent.sortOrder

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

class WatchFolderOrderedIssuesIterable (private val wrappedIterable: Iterable<Entity> ,
                                        val watchFolder: XdIssueFolder,
                                        val moved: Entity,
                                        val leading: Entity?,
                                        val currentOrdered: Iterable<Entity>) : Iterable<Entity> {

    override fun iterator(): ReorderIterator {
        return BaseReorderIterator(wrappedIterable.iterator(), currentOrdered.iterator())
    }

    private inner class BaseReorderIterator(val wrappedIterator: Iterator<Entity>,
                                            val currentOrderIterator: Iterator<Entity>) : ReorderIterator {
        /**
         * The buffer holds the next entity to return. The done flag turns true once the moved
         * issue has been returned, and orderFinished turns true once the current order is used up.
         */
        private var buffer : Entity? = null
        private var counter: Int = 0
        private var done  = false
        private var hasMoved = false
        private var hasLeading = false
        private var orderFinished  = false

        init {
            if (EntityOperations.equals<Entity>(leading, null)) {
                buffer = moved
                hasMoved = true
            } else {
                fillBuffer()
            }
        }

        override fun hasLeading(): Boolean = hasLeading

        override fun hasMoved(): Boolean = hasMoved

        /**
         * Running out of entities before the moved issue was returned throws. After the moved
         * issue, iteration stops once the wrapped stream goes past the length of the current
         * order.
         */
        override fun hasNext(): Boolean {
            if (buffer == null && !done) {
                throw LogicException("Could not find an entity that the moved one should trail. " +
                        "Either you've exceeded the max limit for ordered entities or you're working on an outdated snapshot")
            }
            return (!done || !orderFinished) && buffer != null
        }

        private val isLeading: Boolean
            get() = buffer == leading

        override fun next(): Entity {
            check(hasNext()) { "No next element is available" }
            counter++
            val position = counter

            // For example, with wrapped A, B, C, moved C and leading A, the calls return A, then
            // C, then B.
            if (buffer == moved) {
                done = true
            }
            if (isLeading) {
                buffer = moved
                hasMoved = true
                return leading!!
            } else {
                val ret = buffer
                fillBuffer()
                return ret!!
            }
        }

        /**
         * Each wrapped element advances the current order by one. Its values are not used, only
         * whether it has more.
         */
        private fun findNext() {
            buffer = if (wrappedIterator.hasNext()) {
                if (currentOrderIterator.hasNext())
                    currentOrderIterator.next()
                else
                    orderFinished = true

                wrappedIterator.next()
            } else {
                null
            }
        }

        private fun onBufferEqualToMoved() {
            hasMoved = true
            fillBuffer()
        }

        /**
         * The moved entity is skipped at its old place by reading one more element.
         */
        private fun fillBuffer() {
            findNext()
            if (EntityOperations.equals<Entity>(buffer, moved)) {
                onBufferEqualToMoved()
            }
            if (EntityOperations.equals<Entity>(buffer, leading)) {
                hasLeading = true
            }
        }

        override fun remove() {
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
