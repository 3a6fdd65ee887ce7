/*
 * Tests two markup parts. ExceptionFilePathExtension, plugged into both the commonmark parser and
 * the HTML renderer, turns a stack frame whose file has a supported extension into a link carrying
 * the line number, and leaves other frames as text. The ANTLR IssueLexer must yield an ISSUE_ID
 * token for text such as ABC-12.
 */
package jetbrains.youtrack.markup

import jetbrains.youtrack.markup.extensions.ExceptionFilePathExtension
import jetbrains.youtrack.markup.extensions.IssueLexer
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.Token
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MarkdownExtensionsTest {
    private val extensions = listOf(ExceptionFilePathExtension())
    /**
     * The same extension list goes to the parser and the renderer, and both are built anew on each
     * call.
     */
    private fun render(text: String) = HtmlRenderer.builder().extensions(extensions).build()
        .render(Parser.builder().extensions(extensions).build().parse(text))

    @Test
    fun `stack frames of supported sources become file links, others stay text`() {
        val html = render("at com.example.Foo.bar(Foo.java:42) and x.Y.z(Y.xyz:3)")
        assertTrue(html.contains("<span>com.example.Foo.bar(<a"), html)
        assertTrue(html.contains("data-line-number=\"42\""), html)
        assertTrue(html.contains(">Foo.java:42</a>)</span>"), html)
        assertTrue(html.contains(" and x.Y.z(Y.xyz:3)"), html)
        assertFalse(html.contains("Y.xyz:3</a>"), html)
    }

    @Test
    fun `issue lexer finds issue ids and names its rules`() {
        val lexer = IssueLexer(ANTLRInputStream("see ABC-12, then"))
        // Reads tokens until EOF: takeIf gives null for EOF, and generateSequence stops at the
        // first null.
        val types = generateSequence { lexer.nextToken().takeIf { it.type != Token.EOF } }.map { it.type }.toList()
        assertTrue(IssueLexer.ISSUE_ID in types, types.toString())
        assertEquals(lexer.ruleNames.size, lexer.atn.ruleToTokenType.size)
        assertEquals(listOf("DEFAULT_MODE"), lexer.modeNames.toList())
    }
}
