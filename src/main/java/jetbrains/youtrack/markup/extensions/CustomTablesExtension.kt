/*
 * Registers GFM table support with commonmark: the table block parser, its HTML renderer, and a
 * text-content renderer for table nodes. A single extension object therefore serves the parser
 * builder, the HTML renderer builder and the plain-text renderer builder.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.markup.renderer.TableRemoveMarkupNodeRenderer

import org.commonmark.ext.gfm.tables.internal.TableBlockParser
import org.commonmark.ext.gfm.tables.internal.TableHtmlNodeRenderer
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlNodeRendererFactory
import org.commonmark.renderer.html.HtmlRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext
import org.commonmark.renderer.text.TextContentNodeRendererFactory
import org.commonmark.renderer.text.TextContentRenderer

class CustomTablesExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension, TextContentRenderer.TextContentRendererExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        // The parser factory comes from the library's internal tables package.
        parserBuilder.customBlockParserFactory(TableBlockParser.Factory())
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory(object : HtmlNodeRendererFactory {
            // The factory builds a table renderer bound to whatever context it is given.
            override fun create(context: HtmlNodeRendererContext): TableHtmlNodeRenderer {
                return TableHtmlNodeRenderer(context)
            }
        })
    }

    override fun extend(rendererBuilder: TextContentRenderer.Builder) {
        rendererBuilder.nodeRendererFactory(object : TextContentNodeRendererFactory {
            // Plain-text output of table nodes goes through TableRemoveMarkupNodeRenderer.
            override fun create(context: TextContentNodeRendererContext): TableRemoveMarkupNodeRenderer {
                return TableRemoveMarkupNodeRenderer(context)
            }
        })
    }
}
