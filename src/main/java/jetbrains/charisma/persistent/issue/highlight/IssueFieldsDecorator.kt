/*
 * Produces plain-text previews of issue text. getHighlighted splits text around search-match
 * offsets into tokens, trimming long text to a window around the first match with ellipses, then
 * concatenates the tokens. getUnfurlDescription builds a short, markup-free description with
 * collapsed whitespace. Token lists flow from parse to parseFullText or parseSnapshot and then to
 * toString, while substringSafe keeps every slice inside the text.
 */
package jetbrains.charisma.persistent.issue.highlight

import jetbrains.charisma.persistent.textSearchHighlighter
import jetbrains.youtrack.api.service.getMarkupRenderFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue

object IssueFieldsDecorator {

    const val DESCRIPTION_PREVIEW_LENGTH = 200
    const val DESCRIPTION_SURROUND_LETTERS = 15

    fun getHighlighted(
        text: String?,
        highlightWords: Array<String>,
        length: Int,
        space: Int
    ): String {
        // Null or empty text gives an empty string before any offsets are computed.
        if (text.isNullOrEmpty()) {
            return ""
        }
        val highlightQuery = joinToQuery(highlightWords)

        return toString(
            parse(
                text,
                highlightQuery,
                space,
                length
            )
        )
    }

    fun getUnfurlDescription(issue: XdIssue): String {
        // An absent or empty description yields a single non-breaking space rather than an empty
        // string.
        if (issue.description.isNullOrEmpty()) {
            return "\u00A0"
        }

        // Only used to test whether the raw description is longer than the preview length, which
        // decides the trailing ellipsis.
        val preProcessed = substringSafe(
            issue.description!!,
            0,
            issue.description!!.length.coerceAtMost(DESCRIPTION_PREVIEW_LENGTH)
        )
        var description = getMarkupRenderFactory()
            .createBuilder()
            .contextTextContainer(issue)
            .removeMarkup(issue)
            .take(DESCRIPTION_PREVIEW_LENGTH)
        // Collapses every whitespace run to one space, e.g. "a\n\n  b" becomes "a b", so the trim
        // below removes at most one trailing space.
        description = description.replace("\\s+".toRegex(), " ")

        description = description.trimEnd(' ', '\n', '\r', '\t')

        if (preProcessed.length < issue.description!!.length) {
            description += "\u2026"
        }

        // Swaps angle brackets for other characters so the returned text holds no '<' or '>'.
        return description.replace('<', '\u1438')
            .replace('>', '\u1433')
    }

    private fun parse(text: String, highlightWords: String, space: Int, maxLength: Int): List<Token> {
        val offsets = textSearchHighlighter.getOffsets(text, highlightWords)
        // Text no longer than maxLength is returned whole, split at every match.
        if (text.length <= maxLength) {
            return parseFullText(text, offsets)
        }
        return parseSnapshot(text, offsets, space, maxLength)
    }

    /**
     * Example: "abcdef" with offsets [[1,3]] gives raw tokens "a", "bc", "def"; the matched span
     * becomes its own raw token.
     */
    private fun parseFullText(text: String, offsets: List<IntArray>): List<Token> {
        val tokens = mutableListOf<Token>()

        var cur = 0
        val len = text.length
        for (offset in offsets) {
            val s = offset[0]
            // Stops at the first offset lying past the text; everything from cur on is appended
            // below as one raw tail.
            if (s > len) {
                break
            }
            val e = offset[1]
            if (e > len) {
                break
            }
            if (cur < s) {
                tokens += Token.raw(substringSafe(text, cur, s))
            }
            if (s < e) {
                tokens += Token.raw(substringSafe(text, s, e))
            }
            cur = e
        }
        tokens += Token.raw(substringSafe(text, cur, text.length))
        return tokens
    }

    fun parseSnapshot(
        text: String,
        offsets: List<IntArray>,
        space: Int,
        maxLength: Int
    ): List<Token> {
        val tokens = mutableListOf<Token>()
        var baseOffset = 0 // where we will start
        var currentPosition = 0
        offsets.firstOrNull()?.let {
            // Skips leading text only when the first match sits further in than an ellipsis plus
            // space; e.g. a match at 40 with space 15 gives baseOffset 25, while a match at 18
            // keeps baseOffset 0.
            if (it[0] > Token.ELLIPSIS_LENGTH + space) {
                baseOffset = it[0] - space
            }
        }

        if (baseOffset > 0) {
            tokens += Token.ellipsis()
            currentPosition = baseOffset
        }

        for (offset in offsets) {
            // append filler if needed: [currentPosition; s)
            val s = offset[0]
            val e = offset[1]

            if (currentPosition < s) {
                // Filler is clipped at the window end, baseOffset + maxLength.
                val plainTextEnd = s.coerceAtMost(baseOffset + maxLength)
                tokens += Token.raw(substringSafe(text, currentPosition, plainTextEnd))
                currentPosition = plainTextEnd
            }

            // A match starting inside the window is added whole, even if its end runs past the
            // window.
            if (s < e && s < (baseOffset + maxLength)) {
                tokens += Token.raw(substringSafe(text, s, e))
                currentPosition = e
            }

            if (currentPosition >= (baseOffset + maxLength)) {
                break
            }
        }

        if (currentPosition < text.length) {
            // Fills up to the window end; substringSafe clips that end to the text length.
            val plainTextEnd = baseOffset + maxLength
            tokens += Token.raw(substringSafe(text, currentPosition, plainTextEnd))

            currentPosition = plainTextEnd
        }

        // The closing ellipsis is added only when the window ends before the text does.
        if (currentPosition < text.length) {
            tokens += Token.ellipsis()
        }
        return tokens
    }

    private fun toString(tokens: List<Token>): String {
        return tokens.fold(StringBuilder()) { builder, token -> token.append(builder); builder }.toString()
    }

    /**
     * Example: ["foo", "bar"] becomes "foo bar"; null or empty gives "".
     */
    fun joinToQuery(highlightWords: Array<String>?): String {
        return when {
            highlightWords.isNullOrEmpty() -> {
                ""
            }
            highlightWords.size == 1 -> {
                highlightWords[0]
            }
            else -> highlightWords.joinToString(" ")
        }
    }

    /**
     * Returns "" when start is at or past the text end or not before endIndex, and clips endIndex
     * to the length, e.g. ("abc", 1, 10) gives "bc".
     */
    private fun substringSafe(text: String, startIndex: Int, endIndex: Int): String =
        if (startIndex < text.length && startIndex < endIndex) {
            text.substring(startIndex, endIndex.coerceAtMost(text.length))
        } else {
            ""
        }
}
