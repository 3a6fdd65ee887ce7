package jetbrains.youtrack.core.persistent.order

import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream

/**
 * The local ids of a saved custom order, read one by one from [input] as written by
 * [EntityIdsSerializer]: each id is a long, the stream ends after the last one.
 */
class OrderedLongIterable(input: InputStream) : Iterable<Long> {
    private val data = DataInputStream(input)

    override fun iterator(): Iterator<Long> = object : Iterator<Long> {
        private var next: Long? = null
        private var finished = false

        override fun hasNext(): Boolean {
            if (next == null && !finished) {
                next = try {
                    data.readLong()
                } catch (e: EOFException) {
                    finished = true
                    null
                }
            }
            return next != null
        }

        override fun next(): Long {
            if (!hasNext()) throw NoSuchElementException()
            return next!!.also { next = null }
        }
    }
}
