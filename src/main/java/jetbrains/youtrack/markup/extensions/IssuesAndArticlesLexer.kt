package jetbrains.youtrack.markup.extensions

import org.antlr.v4.runtime.CharStream
import org.antlr.v4.runtime.CommonToken
import org.antlr.v4.runtime.Token
import org.antlr.v4.runtime.misc.Interval

/**
 * Splits text into issue ids ("ABC-12", type 1), article ids ("ABC-A-12", type 2) and the text between them
 * (type 3). An id starts where no letter, digit, '_' or '-' precedes it.
 */
class IssuesAndArticlesLexer(input: CharStream) {
    private val text = input.getText(Interval.of(0, input.size() - 1))
    private var position = 0

    /**
     * This lexer reports no errors, so there are no listeners to remove.
     */
    fun removeErrorListeners() {}

    fun nextToken(): Token {
        if (position >= text.length) return CommonToken(Token.EOF, "<EOF>")
        val start = position
        val match = ID.find(text, position)
        val token = if (match != null && match.range.first == position) {
            position = match.range.last + 1
            CommonToken(if (match.groups[1] != null) ARTICLE_ID else ISSUE_ID, match.value)
        } else {
            position = match?.range?.first ?: text.length
            CommonToken(OTHER, text.substring(start, position))
        }
        return token.apply {
            startIndex = start
            stopIndex = position - 1
        }
    }

    companion object {
        const val ISSUE_ID = 1
        const val ARTICLE_ID = 2
        const val OTHER = 3
        private val ID = Regex("""(?<![\w-])[A-Za-z][A-Za-z0-9_]*-(A-)?\d+""")
    }
}
