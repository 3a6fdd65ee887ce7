/*
 * Replaces each image with its destination URL when markdown is rendered as plain text; its
 * children, such as alt text, are never visited, so they are not written.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext
import org.commonmark.renderer.text.TextContentWriter

class ImageRemoveMarkupNodeRenderer(val context: TextContentNodeRendererContext) : NodeRenderer {
    private val textWriter: TextContentWriter = context.writer

    override fun getNodeTypes(): Set<Class<Image>> {
        return setOf(Image::class.java)
    }

    override fun render(node: Node) {
        // Nodes of any other type write nothing.
        if (node is Image) {
            textWriter.write(node.destination)
        }
    }
}
