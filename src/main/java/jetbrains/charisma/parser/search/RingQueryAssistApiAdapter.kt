/*
 * Maps search parser style names onto query assist style names.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.core.l10n.localizer

object RingQueryAssistApiAdapter {

    const val TEXT_STYLE = "text"
    const val KEYWORD_STYLE = "field-name"
    const val VALUE_STYLE = "field-value"
    const val ERROR_STYLE = "error"
    const val NO_STYLE = ""
    const val OPERATOR_STYLE = "operator"

    /**
     * For example, "field" maps to "field-value". Any name not listed throws
     * IllegalArgumentException with a localized message naming the style.
     */
    fun toQueryAssistStyle(searchParserStyle: String): String = when (searchParserStyle) {
        "string" -> TEXT_STYLE
        "keyword" -> KEYWORD_STYLE
        "field" -> VALUE_STYLE
        "error" -> ERROR_STYLE
        "operator" -> OPERATOR_STYLE
        "" -> NO_STYLE
        else -> throw IllegalArgumentException(localizer.localizedMsg("RingQueryAssistApiAdapter.unknown_search_parser_style", searchParserStyle))
    }
}
