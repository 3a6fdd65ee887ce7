/*
 * Turns raw HTML nodes into plain text for the text-content renderer. render hands each node back
 * to this visitor, which drops inline HTML and writes only the visible text that Jsoup extracts
 * from an HTML block's markup.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext
import org.jsoup.Jsoup

class HtmlRemoveMarkupNodeRenderer(private val context: TextContentNodeRendererContext) : AbstractVisitor(), NodeRenderer {

    override fun getNodeTypes(): Set<Class<out Node>> {
        return hashSetOf(HtmlInline::class.java, HtmlBlock::class.java)
    }

    override fun render(node: Node) {
        node.accept(this)
    }

    /**
     * Inline tags write nothing, but the text between them is a separate node and is still
     * rendered.
     */
    override fun visit(htmlInline: HtmlInline) {
    }

    override fun visit(htmlBlock: HtmlBlock) {
        context.writer.write(Jsoup.parse(htmlBlock.literal).text())
    }
}
