package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator

/**
 * Values looked up by a number: "12" gives the values of 12 and, as descendants, those whose number begins with 12.
 * An empty text stands for 0 (every value as descendants).
 */
abstract class LongPrefixIterable<V> : PrefixIterable<V> {
    abstract fun getValues(number: Long): Sequence<V>

    abstract fun getDescendantValues(number: Long): Sequence<V>

    /**
     * Whether the predicate accepts this iterable as a whole.
     */
    abstract fun matches(predicate: IPredicate?): Boolean

    override fun prefixIterator(): PrefixIterator<V> = object : PrefixIterator<V> {
        private var text = ""

        override fun move(chars: CharIterable): Boolean {
            val next = text + chars.asString()
            if (next.toLongOrNull() == null || next.startsWith("-") || next.startsWith("+")) return false
            text = next
            return true
        }

        override fun getValues(predicate: IPredicate?): Sequence<V> =
                if (text.isEmpty() || !matches(predicate)) emptySequence() else getValues(text.toLong())

        override fun getDescendantValues(predicate: IPredicate?): Sequence<V> =
                if (!matches(predicate)) emptySequence() else getDescendantValues(text.toLongOrNull() ?: 0)
    }

    override fun find(key: String, predicate: IPredicate?): V? {
        val number = key.toLongOrNull() ?: return null
        return if (matches(predicate)) getValues(number).firstOrNull() else null
    }

    override fun findAll(predicate: IPredicate?): Sequence<V> =
            if (matches(predicate)) getDescendantValues(0) else emptySequence()
}
