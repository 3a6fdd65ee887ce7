/*
 * Flattens links into plain text. A link whose first child is text starting with "unfurl" becomes
 * its bare destination, as does a link without a title. A titled link is written back in markdown
 * form as [title](destination). The link text itself is never written.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext
import org.commonmark.renderer.text.TextContentWriter

class LinkUnfurlRemoveMarkupNodeRenderer(val context: TextContentNodeRendererContext) : NodeRenderer {
    private val textWriter: TextContentWriter = context.writer

    override fun getNodeTypes(): Set<Class<Link>> {
        return setOf(Link::class.java)
    }

    override fun render(node: Node) {
        if (node is Link) {
            // The unfurl check comes first, so [unfurl me](dest "T") writes only dest and drops
            // its title.
            if (node.firstChild is Text) {
                if ((node.firstChild as Text).literal.startsWith("unfurl")) {
                    textWriter.write(node.destination)
                    return
                }
            }
            if (node.title != null) {
                textWriter.write("[${node.title}](${node.destination})")
            } else {
                textWriter.write(node.destination)
            }
        }
    }
}
