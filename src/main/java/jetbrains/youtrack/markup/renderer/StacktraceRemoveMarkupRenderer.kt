/*
 * Plain-text renderer for stack trace nodes: it writes only the stacktrace string and drops the
 * title and all the HTML wrapping that StacktraceHtmlRenderer adds.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.exodus.core.dataStructures.NanoSet
import jetbrains.youtrack.markup.extensions.StacktraceNode
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

class StacktraceRemoveMarkupRenderer(private val context: TextContentNodeRendererContext) : NodeRenderer {

    override fun getNodeTypes(): Set<Class<out Node>> = NanoSet(StacktraceNode::class.java)

    override fun render(node: Node) = context.writer.write((node as StacktraceNode).stacktrace)

}
