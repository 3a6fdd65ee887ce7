/*
 * Renders headings as plain text: writes the heading's children without markup and separates it
 * from a following sibling with a space when newlines are stripped, or with a line break
 * otherwise.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.node.Heading
import org.commonmark.node.Node
import org.commonmark.renderer.text.CoreTextContentNodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

class HeadingRemoveMarkupNodeRenderer(context: TextContentNodeRendererContext): CoreTextContentNodeRenderer(context) {
    val textWriter = context.getWriter();

    override fun getNodeTypes(): Set<Class<out Node>> = hashSetOf(Heading::class.java)

    override fun render(node: Node) {
        // accept dispatches to the visit override below.
        node.accept(this)
    }

    override fun visit(heading: Heading) {
        visitChildren(heading);
        if (heading.next != null) {
            if (context.stripNewlines()) {
                textWriter.whitespace()
            } else {
                textWriter.line()
            }
        }
    }
}
