/*
 * Renders exception text to HTML with CommonMark plus the exception file-path and line-prefix
 * extensions. The same extension instances are given to both the parser and the renderer, which
 * are built once per processor and reused.
 */
package jetbrains.youtrack.markup

import jetbrains.youtrack.markup.extensions.ExceptionFilePathExtension
import jetbrains.youtrack.markup.extensions.ExceptionLinePrefixExtension

import org.commonmark.Extension
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

class MarkdownExceptionsProcessor{
    private val extensions: List<Extension> = listOf(ExceptionFilePathExtension(), ExceptionLinePrefixExtension())
    private val renderer: HtmlRenderer
    private val parser: Parser

    init {
        // escapeHtml(true) turns raw HTML in the input into escaped text instead of passing it
        // through as markup.
        renderer = HtmlRenderer.builder().extensions(extensions).escapeHtml(true).build()
        parser = Parser.builder().extensions(extensions).build()
    }

    fun render(rawText: String?): String {
        // Null input yields an empty string.
        return if (rawText == null) "" else {renderer.render(parser.parse(rawText))}
    }

    fun removeMarkup(rawText: String): String {
        return rawText
    }
}
