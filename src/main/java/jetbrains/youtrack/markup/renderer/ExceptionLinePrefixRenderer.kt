/*
 * Renders an ExceptionLinePrefix node as a span with the fixed wiki-exception-line-start class
 * around the node's text, which the writer escapes; other node types write nothing.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.ExceptionLinePrefix
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class ExceptionLinePrefixRenderer(private val context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer  {


    companion object {
        private val LINE_PREFIX_ATTRIBUTES = mapOf("class" to "wiki-exception-line-start")
    }

    override fun getNodeTypes(): Set<Class<ExceptionLinePrefix>> = setOf(ExceptionLinePrefix::class.java)

    override fun render(node: Node) {
        if (node !is ExceptionLinePrefix) return

        val html = context.writer
        // This shared map bypasses extendAttributes, so attribute providers cannot add to this
        // span.
        html.tag("span", LINE_PREFIX_ATTRIBUTES)
        html.text(node.text)
        html.tag("/span")
    }

}
