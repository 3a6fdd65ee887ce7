package jetbrains.youtrack.parser.api

/**
 * Values stored under texts, looked up by the text or by its beginning.
 */
interface PrefixIterable<out V> {
    fun prefixIterator(): PrefixIterator<V>

    /**
     * The first value under exactly this text that the predicate accepts.
     */
    fun find(key: String, predicate: IPredicate?): V?

    /**
     * All values the predicate accepts.
     */
    fun findAll(predicate: IPredicate?): Sequence<V>
}

/**
 * A position in a prefix tree, moved along the characters of a key.
 */
interface PrefixIterator<out V> {
    /**
     * Moves on by the characters; false when no key goes on with them.
     */
    fun move(chars: CharIterable): Boolean

    /**
     * The values stored exactly at the position.
     */
    fun getValues(predicate: IPredicate?): Sequence<V>

    /**
     * The values stored at the position and below it (under the keys that begin with the text moved by).
     */
    fun getDescendantValues(predicate: IPredicate?): Sequence<V>
}

/**
 * A prefix tree to which values can be added and from which they can be removed.
 */
interface IdentityPrefixCollection<V> : PrefixIterable<V> {
    fun put(chars: CharIterable, value: V)

    fun remove(chars: CharIterable, predicate: IPredicate?)
}

/**
 * Names a tree of values V in the prefix trees.
 */
interface PrefixIterableKey<out V>

/**
 * Names a tree to which values P are put and from which values V are read.
 */
interface PrefixCollectionKey<in P, out V> : PrefixIterableKey<V>

/**
 * Names a tree whose values are read as they were put.
 */
interface IdentityPrefixCollectionKey<V> : PrefixCollectionKey<V, V> {
    /**
     * The view of the stored tree that reading through this key gives.
     */
    @Suppress("UNCHECKED_CAST")
    fun wrap(iterable: PrefixIterable<*>): PrefixIterable<V> = iterable as PrefixIterable<V>

    /**
     * The key the tree is stored under.
     */
    fun getLookupKey(): PrefixIterableKey<V> = this
}

interface PrefixIterableFactory {
    fun createPrefixTree(): IdentityPrefixCollection<*>

    /**
     * A prefix tree whose values may be selectors, read as the value they select (e.g. the current user's tag).
     */
    fun createPrefixTreeExtension(): IdentityPrefixCollection<*>

    /**
     * A prefix tree that leaves out values which are no longer valid.
     */
    fun createValidityAwareTree(): IdentityPrefixCollection<*>

    /**
     * A collection over the tree that also takes keys with '*' standing for any characters.
     */
    fun createWildcardPrefixCollection(tree: IdentityPrefixCollection<*>): IdentityPrefixCollection<*>
}
