package jetbrains.youtrack.parser.impl

import jetbrains.youtrack.parser.api.IWord
import jetbrains.youtrack.parser.api.WordType
import java.util.Locale

/**
 * Splits texts into words: tokens and the separators between them, which together give the text back.
 */
object WordStringUtil {
    private class Word(override val type: WordType, override val text: String, override val startOffset: Int) : IWord {
        override fun toString() = text
    }

    /**
     * Tokens are runs of characters that are not white space; with splitPunctuation, every punctuation character is
     * a token of its own. With lowerCase the words are lower-cased (as the prefix trees compare them).
     */
    fun toWords(s: String?, lowerCase: Boolean, splitPunctuation: Boolean): List<IWord> {
        if (s == null) return emptyList()
        val text = if (lowerCase) s.lowercase(Locale.ROOT) else s
        val words = ArrayList<IWord>()
        var i = 0
        while (i < text.length) {
            val start = i
            val c = text[i]
            when {
                c.isWhitespace() -> {
                    while (i < text.length && text[i].isWhitespace()) i++
                    words.add(Word(WordType.SEPARATOR, text.substring(start, i), start))
                }
                splitPunctuation && isPunctuation(c) -> {
                    i++
                    words.add(Word(WordType.TOKEN, text.substring(start, i), start))
                }
                else -> {
                    while (i < text.length && !text[i].isWhitespace() && !(splitPunctuation && isPunctuation(text[i]))) i++
                    words.add(Word(WordType.TOKEN, text.substring(start, i), start))
                }
            }
        }
        return words
    }

    /**
     * The text of the words from the given one to the last.
     */
    fun toString(words: List<IWord>, from: Int): String = toString(words, from, words.size - 1)

    /**
     * The text of the words from..to, both inclusive.
     */
    fun toString(words: List<IWord>, from: Int, to: Int): String {
        val sb = StringBuilder()
        for (i in from..to) {
            sb.append(words[i].text)
        }
        return sb.toString()
    }

    private fun isPunctuation(c: Char) = !c.isLetterOrDigit() && !c.isWhitespace()
}
