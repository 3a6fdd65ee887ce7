package jetbrains.youtrack.api.parser

import jetbrains.youtrack.parser.base.SuggestItem

/**
 * A completion offered for the text at the caret: the option replaces completionStart..completionEnd of the query,
 * and matchingStart..matchingEnd of the option is highlighted as the typed part. An option of several words (or one
 * with a comma, "and" or "or") stands in braces in a query.
 */
class Suggestion(option: String?, val description: String?) :
        SuggestItem(option ?: "", "{".takeIf { braced(option) }, "}".takeIf { braced(option) }) {
    var completionStart: Int = 0
    var completionEnd: Int = 0
    var matchingStart: Int = 0
    var matchingEnd: Int = 0
    var type: SuggestionType? = null
    var multiValueDescription: String? = null
    var categoryName: String? = null

    constructor(option: String?, description: String?, completionStart: Int, completionEnd: Int,
                matchingStart: Int, matchingEnd: Int, type: SuggestionType?) : this(option, description) {
        this.completionStart = completionStart
        this.completionEnd = completionEnd
        this.matchingStart = matchingStart
        this.matchingEnd = matchingEnd
        this.type = type
    }
}

private fun braced(option: String?) =
        option != null && (option.any { it.isWhitespace() || it == ',' } || LiteralUtils.containsAndOr(option))

enum class SuggestionType {
    CATEGORY_NAME,
    CATEGORY_VALUE
}

/**
 * What can be offered as a completion: a field name or a value.
 */
interface Suggestable {
    val name: String?

    val isPrimary: Boolean

    val suggestionDescription: String?

    fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion?
}

/**
 * What a suggestion is made for: the projects the query is narrowed to, null when it is not.
 */
class LocalContext(val projects: Iterable<jetbrains.youtrack.core.persistent.issue.XdProject>?)
