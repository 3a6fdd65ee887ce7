package jetbrains.youtrack.api.parser

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.TreeKeyLocation

/**
 * The prefix trees of the search and command language, one per key.
 */
interface IPrefixTrees {
    /**
     * Runs the action over the tree of the key, under the trees' read lock.
     */
    fun <V, R> read(key: PrefixIterableKey<out V>, action: (PrefixIterable<V>) -> R): R

    /**
     * Registers a collection under the key. The locations tell where its values stand when a word is matched on its
     * own (without a field name) and when it is matched after a field name.
     */
    fun putTree(key: PrefixCollectionKey<*, *>, collection: PrefixIterable<*>, standaloneLocation: TreeKeyLocation,
                fieldLocation: TreeKeyLocation, filter: IPredicate?)

    /**
     * Registers a collection that computes its values itself: nothing is put into it or removed from it.
     */
    fun putReadOnlyTree(key: PrefixIterableKey<*>, iterable: PrefixIterable<*>, standaloneLocation: TreeKeyLocation,
                        fieldLocation: TreeKeyLocation, filter: IPredicate?)

    fun <V> putPrefix(key: PrefixCollectionKey<in V, *>, chars: CharIterable, value: V)

    /**
     * Removes the values under the exact key text that the predicate accepts (all of them for a null predicate).
     */
    fun removePrefixes(key: PrefixCollectionKey<*, *>, chars: CharIterable, predicate: IPredicate?)
}
