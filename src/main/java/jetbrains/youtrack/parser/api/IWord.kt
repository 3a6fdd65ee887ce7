package jetbrains.youtrack.parser.api

/**
 * A piece of a text: a token, or the spaces and punctuation between tokens.
 */
interface IWord {
    val type: WordType

    val text: String

    /**
     * Offset of the word in the text it was split from.
     */
    val startOffset: Int
}

enum class WordType {
    TOKEN,
    SEPARATOR
}
