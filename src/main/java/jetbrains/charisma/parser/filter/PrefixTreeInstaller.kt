/*
 * Fills a shared prefix tree with field values derived from entities. install passes each entity
 * to add, which asks the subclass for text keys with offsets, builds a value per key and stores it
 * under the word-split key. remove deletes the entries under a key that satisfy a predicate. A
 * subclass must override getKey and one of the createFieldValue forms, since the defaults throw
 * UnsupportedOperationException.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IWord
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.WordType
import jetbrains.youtrack.parser.impl.WordStringUtil
import jetbrains.youtrack.spring.runtime.ServiceLocator

open class PrefixTreeInstaller<T, V>(protected var treeKey: PrefixCollectionKey<in V, *>) {

    /**
     * Fetched from the ServiceLocator on every access, since this is a getter rather than a stored
     * field.
     */
    protected open val prefixTrees: IPrefixTrees
        get() = ServiceLocator.getBean("prefixTrees") as IPrefixTrees

    open fun getName(): String {
        return javaClass.name
    }

    fun install(initialValues: Iterable<T>) {
        for (value in initialValues) {
            add(value)
        }
    }

    protected open fun getKey(entity: T): Iterable<Pair<String, Int>> {
        throw UnsupportedOperationException()
    }

    /**
     * By default the key text is ignored and only its offset is passed on as matchingStart.
     */
    protected open fun createFieldValue(key: Pair<String, Int>, entity: T): V? {
        return createFieldValue(entity, key.second)
    }

    protected open fun createFieldValue(entity: T, matchingStart: Int): V? {
        throw UnsupportedOperationException()
    }

    protected open fun add(entity: T) {
        val keyPairs = getKey(entity)
        for (key in keyPairs) {
            val value = createFieldValue(key, entity)
            // A null value skips that key, which lets a subclass leave out individual keys of an
            // entity.
            if (value != null) {
                add(treeKey, key.first, value)
            }
        }
    }

    fun <N> add(treeKey: PrefixCollectionKey<in N, *>, key: String?, value: N) {
        // Null, empty and taboo keys are ignored silently; remove applies the same checks, so both
        // methods act on the same set of keys.
        if (key == null || key.isEmpty() || isTabooWord(key)) {
            return
        }
        val words = toWords(key)
        val sKey = charIterableFactory.createWordsIterable(words, 0, words.size - 1)
        prefixTrees.putPrefix(treeKey, sKey, value)
    }

    fun remove(treeKey: PrefixCollectionKey<*, *>, oldKey: String?, predicate: IPredicate?) {
        if (oldKey == null || oldKey.isEmpty() || isTabooWord(oldKey)) {
            return
        }
        val words = toWords(oldKey)
        val sKey = charIterableFactory.createWordsIterable(words, 0, words.size - 1)
        prefixTrees.removePrefixes(treeKey, sKey, predicate)
    }

    protected open fun toWords(key: String?): List<IWord> {
        return WordStringUtil.toWords(key, true, false)
    }

    protected open fun isTabooWord(key: String?): Boolean {
        return false
    }

    companion object {

        /**
         * Yields one pair for the first word and for every later word of type TOKEN: the text
         * WordStringUtil.toString builds from that word's index, and baseOffset plus the word's
         * start offset. For example, with baseOffset 10 and token words starting at 0 and 5, the
         * offsets are 10 and 15.
         */
        fun splitWords(s: String?, baseOffset: Int): Iterable<Pair<String, Int>> {
            val res = ArrayList<Pair<String, Int>>()
            val words = WordStringUtil.toWords(s, false, false)
            val size = words.size
            for (i in 0 until size) {
                val word = words[i]
                if (word.type == WordType.TOKEN || i == 0) {
                    val suffix = WordStringUtil.toString(words, i)
                    res.add(Pair(suffix, baseOffset + word.startOffset))
                }
            }
            return res
        }
    }
}
