package jetbrains.youtrack.markup.internal

import java.util.regex.Pattern

import org.commonmark.internal.InlineParserImpl
import org.commonmark.internal.ThematicBreakParser
import org.commonmark.parser.InlineParserContext
import org.commonmark.parser.InlineParserFactory

/**
 * This is the patch for org.commonmark code, ThematicBreakParser, that is not exposed by CommonMark
 * interfaces.
 * As a patch, it will set up a limit of 600 repeated markers for the hr element:
 * * * * for example
 */
object PatchInlineParserFactory : InlineParserFactory {
    /**
     * Runs once, on first use of this object. It swaps the static pattern used by every
     * ThematicBreakParser in the JVM, not just parsers built by this factory.
     */
    init {
        // the PATTERN field is not accessible, so it is replaced via reflection
        val field = ThematicBreakParser::class.java.getDeclaredField("PATTERN")
        field.isAccessible = true
        // The field is static, so no receiver is passed. A run of more than 600 markers no longer
        // matches as a thematic break.
        field.set(
            null,
            Pattern.compile("^(?:(?:\\*[ \t]*){3,600}|(?:_[ \t]*){3,600}|(?:-[ \t]*){3,600})[ \t]*$")
        )
    }

    override fun create(inlineParserContext: InlineParserContext): InlineParserImpl {
        return InlineParserImpl(inlineParserContext)
    }
}
