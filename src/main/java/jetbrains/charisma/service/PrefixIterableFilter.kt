package jetbrains.charisma.service

import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.impl.WordStringUtil

/**
 * The entities of the values under the words of [query], values with a word beginning with each of them; null when the
 * query splits into no words.
 */
fun <T> PrefixIterable<out IFieldValue<T>>.findByWords(query: String?): List<T>? {
    val words = WordStringUtil.toWords(query, true, false)
    if (words.isEmpty()) return null
    val iterator = prefixIterator()
    return if (iterator.move(charIterableFactory.createWordsIterable(words, 0, words.size - 1))) {
        iterator.getDescendantValues(null).mapNotNull { it.fieldValue }.toList()
    } else emptyList()
}

/**
 * As [findByWords]; no words find nothing.
 */
fun <T> PrefixIterable<out IFieldValue<T>>.filterByPrefix(query: String): Sequence<T> = findByWords(query).orEmpty().asSequence()
