package jetbrains.youtrack.parser.base

/**
 * A suggested value: the option with the text to put before and after it in a query.
 */
open class SuggestItem(val option: String, val prefix: String?, val suffix: String?)
