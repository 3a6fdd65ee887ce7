/*
 * Renders inline code spans as HTML code elements, with the literal written as escaped text. The
 * shared markdown processing context decides whether the element gets the inline-code CSS class.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.markdownProcessingContext
import org.commonmark.node.Code
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class InlineCodeNodeRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {
    override fun getNodeTypes(): Set<Class<Code>> {
        return setOf(Code::class.java)
    }

    override fun render(node: Node) {
        val writer = context.writer
        if (markdownProcessingContext.noCss) {
            writer.tag("code")
        } else {
            // extendAttributes passes the default class through the context's attribute providers,
            // which may change it.
            writer.tag("code", context.extendAttributes(node, "code",  mapOf("class" to "inline-code")))
        }
        writer.text((node as Code).literal)
        writer.tag("/code")
    }

}
