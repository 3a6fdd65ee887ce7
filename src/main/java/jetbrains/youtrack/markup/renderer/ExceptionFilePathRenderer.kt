/*
 * Renders an ExceptionFilePath node as a span holding the node's prefix text followed by a
 * parenthesised link built from its link attributes and text.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.ExceptionFilePath
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class ExceptionFilePathRenderer(private val context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer {
    override fun getNodeTypes(): Set<Class<ExceptionFilePath>> = setOf(ExceptionFilePath::class.java)
    override fun render(node: Node) {
        if (node !is ExceptionFilePath) return
        val html = context.writer
        html.tag("span")
        html.text(node.fullPrefix);
        html.text("(")
        // The node's linkAttributes go straight onto the anchor without context.extendAttributes,
        // so attribute providers do not add to them.
        html.tag("a", node.linkAttributes)
        html.text(node.linkText)
        html.tag("/a")
        html.text(")")
        html.tag("/span")
    }
}
