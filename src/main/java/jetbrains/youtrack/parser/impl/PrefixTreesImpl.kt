/*
 * Keeps the prefix trees by key, each with where its values stand among a word's matches and a
 * filter. Reads run under the shared read lock, and changes to a tree's content or its removal run
 * under the write lock. init runs the creators, then marks the trees created, then runs the
 * installers; putPrefix and removePrefixes do nothing before that. Reading under a key with no
 * tree gives an empty tree.
 */
package jetbrains.youtrack.parser.impl

import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.TreeKeyLocation
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

@Component("prefixTrees")
class PrefixTreesImpl : IPrefixTrees {
    companion object : KLogging()

    private class Tree(val iterable: PrefixIterable<*>,
               val standaloneLocation: TreeKeyLocation,
               val fieldLocation: TreeKeyLocation,
               val filter: IPredicate?)

    /**
     * A concurrent map lets putTree, putReadOnlyTree and hasTree work without the lock.
     */
    private val trees = ConcurrentHashMap<PrefixIterableKey<*>, Tree>()
    private val lock = ReentrantReadWriteLock()

    // Until init makes the trees, changes are not put in them: init fills them from the database. Likewise a tree taken
    // away (removeTree) takes no changes until it is put back and filled again.
    @Volatile
    private var created = false

    @Autowired(required = false)
    private var creators: List<IPrefixTreeCreator> = emptyList()

    @Autowired(required = false)
    private var installers: List<IPrefixTreeInstaller> = emptyList()

    /**
     * Creates every tree, then fills them; called at start inside a transaction.
     */
    fun init() {
        // Creators run in order of their ordinal, and each registers its trees through putTree or
        // putReadOnlyTree.
        for (creator in creators.sortedBy { it.ordinal }) {
            creator.addPrefixTreeTo(this)
        }
        // This is set before the installers run, so the values they put reach the trees.
        created = true
        for (installer in installers.sortedBy { it.getOrdinal() }) {
            logger.info { "Installing ${installer.getName()}" }
            installer.install()
        }
    }

    /**
     * The keys of the trees in which a word is looked up on its own, those whose values stand first coming first.
     */
    fun standaloneKeys(): List<PrefixIterableKey<*>> = trees.entries
            .filter { it.value.standaloneLocation != TreeKeyLocation.NONE }
            .sortedBy { it.value.standaloneLocation.ordinal }
            .map { it.key }

    /**
     * Any number of reads run together, but each waits for a running putPrefix, removePrefixes or
     * removeTree.
     */
    override fun <V, R> read(key: PrefixIterableKey<out V>, action: (PrefixIterable<V>) -> R): R {
        lock.read {
            return action(view(key))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <V> view(key: PrefixIterableKey<out V>): PrefixIterable<V> {
        // A missing tree reads as a new empty one, so lookups find nothing instead of failing.
        val tree = trees[lookupKey(key)]?.iterable ?: PrefixTree<V>(false)
        // An identity key chooses its own view through wrap; the default wrap only casts the tree.
        return if (key is IdentityPrefixCollectionKey<*>) key.wrap(tree) as PrefixIterable<V> else tree as PrefixIterable<V>
    }

    private fun lookupKey(key: PrefixIterableKey<*>): PrefixIterableKey<*> =
            if (key is IdentityPrefixCollectionKey<*>) key.getLookupKey() else key

    override fun putTree(key: PrefixCollectionKey<*, *>, collection: PrefixIterable<*>, standaloneLocation: TreeKeyLocation,
                         fieldLocation: TreeKeyLocation, filter: IPredicate?) {
        // This replaces any tree already under the key and takes no lock.
        trees[key] = Tree(collection, standaloneLocation, fieldLocation, filter)
    }

    override fun putReadOnlyTree(key: PrefixIterableKey<*>, iterable: PrefixIterable<*>, standaloneLocation: TreeKeyLocation,
                                 fieldLocation: TreeKeyLocation, filter: IPredicate?) {
        trees[key] = Tree(iterable, standaloneLocation, fieldLocation, filter)
    }

    /**
     * Looks up the key as given, without getLookupKey.
     */
    fun hasTree(key: PrefixIterableKey<*>): Boolean = trees.containsKey(key)

    fun removeTree(key: PrefixIterableKey<*>) {
        lock.write { trees.remove(key) }
    }

    override fun <V> putPrefix(key: PrefixCollectionKey<in V, *>, chars: CharIterable, value: V) {
        // Returns before taking the lock while init has not yet created the trees.
        if (!created) return
        lock.write {
            // A removed tree ignores the value; collection throws when the tree under the key is
            // read-only.
            if (hasTree(key)) collection<V>(key).put(chars, value)
        }
    }

    override fun removePrefixes(key: PrefixCollectionKey<*, *>, chars: CharIterable, predicate: IPredicate?) {
        if (!created) return
        lock.write {
            if (hasTree(key)) collection<Any?>(key).remove(chars, predicate)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <V> collection(key: PrefixIterableKey<*>): IdentityPrefixCollection<V> {
        // Callers check hasTree first, under the write lock.
        val tree = trees[key] ?: throw IllegalStateException("No prefix tree for $key")
        return tree.iterable as? IdentityPrefixCollection<V> ?: throw IllegalStateException("Prefix tree for $key is read-only")
    }
}
