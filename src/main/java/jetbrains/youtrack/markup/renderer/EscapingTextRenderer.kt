package jetbrains.youtrack.markup.renderer

import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class EscapingTextRenderer(private val context: HtmlNodeRendererContext): NodeRenderer {

    override fun getNodeTypes(): Set<Class<Text>> = setOf(Text::class.java)

    override fun render(node: Node) {
        // Split always yields at least one fragment, even for an empty literal, so the first
        // next() cannot fail; "it's" becomes "it&#39;s".
        val text = (node as Text).literal.split("'")
        render(text.iterator())
    }

    // Writes the fragments with each apostrophe between them as a character reference.
    private fun render(textIterator: Iterator<String>) {
        while (true) {
            context.writer.text(textIterator.next())
            if (!textIterator.hasNext()) {
                break
            }
            context.writer.raw("&#39;")
        }
    }

}
