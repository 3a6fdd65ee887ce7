/*
 * Stores values under string keys in a sorted map and reads them by exact key or by key range. A
 * Position iterator grows a text and accepts a move only while some key begins with it.
 * WildcardPrefixCollection hands writes and exact lookups to an inner tree, but once a '*' is
 * moved by, it matches whole keys by regular expression over a snapshot of the keys. Reads copy
 * each value list before filtering, so a tree may change while a result is read.
 */
package jetbrains.youtrack.parser.impl

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IValueSelector
import jetbrains.youtrack.parser.api.IWord
import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.ValidatableTreeValue
import java.util.TreeMap

/**
 * Values under lower-cased keys, kept sorted so that the keys beginning with a text are one range. With
 * validityAware, values that are no longer valid are left out of every read; a value that is an IValueSelector is
 * read as the value it selects.
 */
open class PrefixTree<V>(private val validityAware: Boolean) : IdentityPrefixCollection<V> {
    /**
     * Each key keeps its values in insertion order, and a value put twice is stored twice.
     */
    private val map = TreeMap<String, MutableList<V>>()

    override fun put(chars: CharIterable, value: V) {
        map.getOrPut(chars.asString()) { ArrayList(1) }.add(value)
    }

    override fun remove(chars: CharIterable, predicate: IPredicate?) {
        val key = chars.asString()
        val values = map[key] ?: return
        // A null predicate removes every value under the key; an emptied key is dropped, so that
        // move and descendants stop treating it as present.
        values.removeAll { predicate == null || predicate.matches(it) }
        if (values.isEmpty()) map.remove(key)
    }

    override fun prefixIterator(): PrefixIterator<V> = Position("")

    /**
     * Only the lookup key is normalized, since put stores chars as given, so a value is found only
     * when it was put under the normalized form.
     */
    override fun find(key: String, predicate: IPredicate?): V? = read(map[normalize(key)], predicate).firstOrNull()

    override fun findAll(predicate: IPredicate?): Sequence<V> = map.values.map { it.toList() }.asSequence().flatMap { read(it, predicate) }

    /**
     * The keys that begin with the text, with their values.
     */
    protected fun descendants(prefix: String): Map<String, List<V>> =
            if (prefix.isEmpty()) map else map.subMap(prefix, true, prefix + Char.MAX_VALUE, false)

    protected fun exact(key: String): List<V>? = map[key]

    /**
     * The keys are copied so that findAllKeys filters a fixed list.
     */
    internal fun keysSnapshot(): List<String> = map.keys.toList()

    protected fun read(values: List<V>?, predicate: IPredicate?): Sequence<V> {
        // An unknown key reads as no values.
        if (values == null) return emptySequence()
        // copied, so that the tree may change while the result is read
        return values.toList().asSequence()
                .map { select(it) }
                .filter { it != null && (!validityAware || it !is ValidatableTreeValue || it.isValid) }
                .filter { predicate == null || predicate.matches(it) }
                .map {
                    @Suppress("UNCHECKED_CAST")
                    it as V
                }
    }

    /**
     * A selector stands as what it selects, and a null selection is then dropped by the filter in
     * read.
     */
    private fun select(value: V): Any? = if (value is IValueSelector<*>) value.select() else value

    /**
     * True when at least one key begins with the prefix, including a key equal to it.
     */
    private fun matchingKeys(prefix: String): Boolean = descendants(prefix).isNotEmpty()

    private inner class Position(private var current: String) : PrefixIterator<V> {

        // A failed move leaves the position as it was: with keys "bug" and "build", moving by "bu"
        // succeeds and a further "x" fails, leaving the position at "bu".
        override fun move(chars: CharIterable): Boolean {
            val next = current + chars.asString()
            if (!matchingKeys(next)) return false
            current = next
            return true
        }

        override fun getValues(predicate: IPredicate?): Sequence<V> = valuesAt(current, predicate)

        override fun getDescendantValues(predicate: IPredicate?): Sequence<V> = descendantValuesAt(current, predicate)
    }

    private fun valuesAt(key: String, predicate: IPredicate?): Sequence<V> = read(exact(key), predicate)

    /**
     * Gives the values of all keys in the range, in key order.
     */
    private fun descendantValuesAt(prefix: String, predicate: IPredicate?): Sequence<V> =
            descendants(prefix).values.map { it.toList() }.asSequence().flatMap { read(it, predicate) }

    companion object {
        /**
         * The key of a text as trees store it.
         */
        fun normalize(text: String): String {
            val words: List<IWord> = WordStringUtil.toWords(text, true, false)
            // A text with no words gives the empty key; otherwise the words are joined as
            // createWordsIterable joins them.
            return if (words.isEmpty()) "" else CharIterableFactoryImpl().createWordsIterable(words, 0, words.size - 1).asString()
        }
    }
}

/**
 * Over a tree, takes keys with '*' standing for any characters: "proj*" finds the values of every key that begins
 * with "proj", "*bug" those of every key that ends with "bug".
 */
class WildcardPrefixCollection<V>(private val tree: PrefixTree<V>) : PrefixTree<V>(false) {
    override fun put(chars: CharIterable, value: V) = tree.put(chars, value)

    override fun remove(chars: CharIterable, predicate: IPredicate?) = tree.remove(chars, predicate)

    override fun find(key: String, predicate: IPredicate?): V? = tree.find(key, predicate)

    override fun findAll(predicate: IPredicate?): Sequence<V> = tree.findAll(predicate)

    override fun prefixIterator(): PrefixIterator<V> = tree.prefixIterator().let { inner ->
        object : PrefixIterator<V> {
            private var text = ""
            // Once set, this stays set, so every later move and read goes through regular
            // expressions rather than through the inner iterator.
            private var wildcard = false

            override fun move(chars: CharIterable): Boolean {
                val s = chars.asString()
                // Until a '*' appears, moves go to the inner iterator, and text follows along so
                // that wildcard matching can start from the whole text moved by so far.
                if (!wildcard && '*' !in s) {
                    if (!inner.move(chars)) return false
                    text += s
                    return true
                }
                val next = text + s
                // The trailing "*" asks whether any key begins with the pattern: text "pr" moved
                // by "*t" gives "pr*t*", which matches "project".
                if (!tree.findAllKeys(toRegex(next + "*")).any()) return false
                wildcard = true
                text = next
                return true
            }

            // The pattern must match the whole key, so "*bug" finds "bug" and "bigbug" but not
            // "bugs".
            override fun getValues(predicate: IPredicate?): Sequence<V> =
                    if (wildcard) tree.valuesOfKeys(toRegex(text), predicate) else inner.getValues(predicate)

            override fun getDescendantValues(predicate: IPredicate?): Sequence<V> =
                    if (wildcard) tree.valuesOfKeys(toRegex("$text*"), predicate) else inner.getDescendantValues(predicate)
        }
    }

    /**
     * The pieces between stars are escaped and joined by ".*", so "a.b*" matches "a.bc" but not
     * "axbc".
     */
    private fun toRegex(pattern: String) = Regex(pattern.split('*').joinToString(".*") { Regex.escape(it) })
}

internal fun <V> PrefixTree<V>.findAllKeys(regex: Regex): Sequence<String> = keysSnapshot().asSequence().filter { regex.matches(it) }

/**
 * Each matching key is read through a fresh iterator, so the tree's validity filter and selectors
 * apply as in any other read.
 */
internal fun <V> PrefixTree<V>.valuesOfKeys(regex: Regex, predicate: IPredicate?): Sequence<V> =
        findAllKeys(regex).flatMap { key -> prefixIterator().let { if (it.move(StringCharIterable(key))) it.getValues(predicate) else emptySequence() } }
