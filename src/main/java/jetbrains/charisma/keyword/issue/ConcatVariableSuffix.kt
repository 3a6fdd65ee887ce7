/*
 * Splits a text into a stored key and a suffix, and hands the suffix on to the iterables under
 * that key. This lets fixed keys and variable tails share one collection. The iterator keeps the
 * text moved so far. Once the text passes a key, it also keeps those iterables' iterators, moved
 * by the rest of the text.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator
import java.util.TreeMap

/**
 * Iterables put under key texts ("abc-"); a text that goes on past a key is looked up by its rest in the iterables
 * of that key ("abc-12" asks them for "12"). The predicate selects whole iterables (see [LongPrefixIterable.matches]).
 */
class ConcatVariableSuffix : IdentityPrefixCollection<Any?> {
    /**
     * The sorted map lets subMap find every key that begins with a given text.
     */
    private val map = TreeMap<String, MutableList<PrefixIterable<*>>>()

    override fun put(chars: CharIterable, value: Any?) {
        // Every value put here must be a PrefixIterable; any other value makes the cast throw.
        map.getOrPut(chars.asString()) { ArrayList(1) }.add(value as PrefixIterable<*>)
    }

    override fun remove(chars: CharIterable, predicate: IPredicate?) {
        val key = chars.asString()
        val values = map[key] ?: return
        // A null predicate removes every iterable under the key. A key left empty is dropped so
        // that prefix checks no longer see it.
        values.removeAll { predicate == null || predicate.matches(it) }
        if (values.isEmpty()) map.remove(key)
    }

    override fun prefixIterator(): PrefixIterator<Any?> = object : PrefixIterator<Any?> {
        private var text = ""
        // the iterators of the iterables under the key the text goes on past, moved by the rest of the text
        private var suffixes: List<Pair<PrefixIterable<*>, PrefixIterator<*>>>? = null

        override fun move(chars: CharIterable): Boolean {
            val next = text + chars.asString()
            // Only proper prefixes of the text count, longest first. For "abc-1" it tries "abc-",
            // "abc", "ab" and "a", so with key "abc-" the rest is "1". A text equal to a key is
            // never split.
            val keys = (next.length - 1 downTo 1).map { next.substring(0, it) }.filter { map.containsKey(it) }
            if (keys.isEmpty()) {
                // No key has been passed yet, so the move succeeds only while some key still
                // begins with the text.
                if (map.subMap(next, true, next + Char.MAX_VALUE, false).isEmpty()) return false
                text = next
                suffixes = null
                return true
            }
            val moved = keys.flatMap { key ->
                val rest = object : CharIterable {
                    override fun asString() = next.substring(key.length)
                }
                // Each iterable gets a fresh iterator that is moved by the whole rest at once.
                // Iterables that refuse the rest are dropped.
                map.getValue(key).toList().map { it to it.prefixIterator() }.filter { it.second.move(rest) }
            }
            // On failure the text and the suffix iterators stay as they were.
            if (moved.isEmpty()) return false
            text = next
            suffixes = moved
            return true
        }

        // Exact values come only from the suffix iterators, so there are none before a key is
        // passed.
        override fun getValues(predicate: IPredicate?): Sequence<Any?> =
                suffixes?.asSequence()?.filter { accepts(it.first, predicate) }?.flatMap { it.second.getValues(null) }
                        ?: emptySequence()

        // Before a key is passed, this gives every value of every iterable whose key begins with
        // the text.
        override fun getDescendantValues(predicate: IPredicate?): Sequence<Any?> =
                suffixes?.asSequence()?.filter { accepts(it.first, predicate) }?.flatMap { it.second.getDescendantValues(null) }
                        ?: map.subMap(text, true, text + Char.MAX_VALUE, false).values.toList().asSequence()
                                .flatMap { it.toList() }.filter { accepts(it, predicate) }.flatMap { it.findAll(null) }
    }

    override fun find(key: String, predicate: IPredicate?): Any? {
        val iterator = prefixIterator()
        return if (iterator.move(object : CharIterable {
                    override fun asString() = key
                })) iterator.getValues(predicate).firstOrNull() else null
    }

    /**
     * The predicate selects whole iterables, and each iterable that passes yields all of its
     * values.
     */
    override fun findAll(predicate: IPredicate?): Sequence<Any?> =
            map.values.toList().asSequence().flatMap { it.toList() }.filter { accepts(it, predicate) }.flatMap { it.findAll(null) }

    /**
     * LongPrefixIterables judge the predicate themselves; any other iterable is handed to the
     * predicate.
     */
    private fun accepts(iterable: PrefixIterable<*>, predicate: IPredicate?): Boolean =
            if (iterable is LongPrefixIterable<*>) iterable.matches(predicate) else predicate == null || predicate.matches(iterable)
}
