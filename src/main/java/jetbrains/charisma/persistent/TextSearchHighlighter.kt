package jetbrains.charisma.persistent

import org.springframework.stereotype.Component

/**
 * Finds where the words of a text search stand in a text: the start and end offsets of each word of the text, within
 * its first [max] characters, that begins with a word of the query (letters and digits, case ignored), in order.
 */
@Component("textSearchHighlighter")
open class TextSearchHighlighter {
    private val word = Regex("[\\p{L}\\p{N}]+")

    open fun getOffsets(text: String, query: String, max: Int = Int.MAX_VALUE): List<IntArray> {
        val queryWords = word.findAll(query).map { it.value.lowercase() }.toSet()
        if (queryWords.isEmpty()) return emptyList()
        return word.findAll(text.take(max)).filter { match ->
            val textWord = match.value.lowercase()
            queryWords.any { textWord.startsWith(it) }
        }.map { intArrayOf(it.range.first, it.range.last + 1) }.toList()
    }
}
