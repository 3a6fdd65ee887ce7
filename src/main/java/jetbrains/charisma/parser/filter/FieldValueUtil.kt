/*
 * Holds the summary and description field-name constants and a lookup that finds an indexed field
 * value in a prefix tree by its text. The lookup returns the first entry of the requested class
 * whose underlying value equals the given one, or null when nothing matches.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.impl.WordStringUtil

const val SUMMARY_FIELD = "summary"
const val DESCRIPTION_FIELD = "description"

fun IPrefixTrees.findKeyWord(clazz: Class<out IFieldValue<*>>, key: String?, treeKey: PrefixIterableKey<out IFieldValue<*>>, value: Any?): IFieldValue<*>? {
    if (key != null) {
        // An entry matches only if it is an instance of clazz and its fieldValue equals value; a
        // null value matches only entries whose fieldValue is null.
        val predicate = IPredicate { `object` ->
            if (`object` is IFieldValue<*> && clazz.isInstance(`object`)) {
                value == `object`.fieldValue
            } else false
        }
        return read(treeKey) { t: PrefixIterable<out IFieldValue<*>> ->
            val iterator = t.prefixIterator()
            // The key is split into words the same way PrefixTreeInstaller.add splits keys, so
            // stored and looked-up keys line up.
            val words = WordStringUtil.toWords(key, true, false)
            if (words.isNotEmpty()) {
                val sKey = charIterableFactory.createWordsIterable(words, 0, words.size - 1)
                // If the iterator cannot reach the node for the whole word sequence, the lookup
                // falls through to null.
                if (iterator.move(sKey)) {
                    val values = iterator.getValues(predicate)
                    return@read values.firstOrNull() as IFieldValue<*>?
                }
            }
            null
        }
    }
    return null
}
