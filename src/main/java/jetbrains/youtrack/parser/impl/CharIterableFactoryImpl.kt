package jetbrains.youtrack.parser.impl

import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.CharIterableFactory
import jetbrains.youtrack.parser.api.IWord
import jetbrains.youtrack.parser.api.WordType
import org.springframework.stereotype.Component

@Component("charIterableFactory")
class CharIterableFactoryImpl : CharIterableFactory {
    /**
     * Joins the words; a separator of any white space stands as one space, and leading or trailing separators are
     * dropped, so "Open  Issues" and "open issues" give the same key once lower-cased.
     */
    override fun createWordsIterable(words: List<IWord>, from: Int, to: Int): CharIterable {
        val sb = StringBuilder()
        for (i in from..to) {
            val word = words[i]
            if (word.type == WordType.TOKEN) {
                sb.append(word.text)
            } else if (i != from && i != to) {
                sb.append(' ')
            }
        }
        return StringCharIterable(sb.toString())
    }
}

class StringCharIterable(private val s: String) : CharIterable {
    override fun asString() = s

    override fun toString() = s
}
