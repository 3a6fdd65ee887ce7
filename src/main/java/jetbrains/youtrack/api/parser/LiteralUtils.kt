package jetbrains.youtrack.api.parser

import java.util.Locale

/**
 * The reserved words of the query language.
 */
object LiteralUtils {
    private const val AND = "and"
    private const val OR = "or"
    private const val ASC = "asc"
    private const val DESC = "desc"

    /**
     * Whether the text holds "and" or "or" as a word of its own, so that it must be braced to stand in a query.
     */
    fun containsAndOr(text: String?): Boolean {
        if (text == null) return false
        return text.lowercase(Locale.ROOT).split(Regex("\\s+")).any { it == AND || it == OR }
    }

    fun getAnd() = AND

    fun getOr() = OR

    fun getAsc() = ASC

    fun getDesc() = DESC
}
