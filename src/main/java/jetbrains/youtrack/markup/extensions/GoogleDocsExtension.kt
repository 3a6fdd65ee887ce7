/*
 * Replaces Markdown images that point at Google Docs or goo.gl addresses with GoogleDocumentNode
 * and registers its HTML renderer. A post-processor runs the visitor over the whole parsed
 * document and returns the same root.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.markup.renderer.GoogleDocumentRenderer
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Image
import org.commonmark.parser.Parser
import org.commonmark.parser.PostProcessor
import org.commonmark.renderer.html.HtmlNodeRendererFactory
import org.commonmark.renderer.html.HtmlRenderer

class GoogleDocsExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(PostProcessor { node ->
            node.accept(GoogleDocumentVisitor())
            node
        })
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory(HtmlNodeRendererFactory { GoogleDocumentRenderer(it) })
    }

    class GoogleDocumentVisitor : AbstractVisitor() {
        override fun visit(image: Image) {
            if (image.destination.startsWith("https://docs.google.com/") || image.destination.startsWith("https://goo.gl/")) {
                val googleDocumentNode = GoogleDocumentNode(image.destination)
                // Only the image's first child, its description text, moves to the new node; the
                // image and anything left under it are then unlinked.
                val text = image.firstChild
                if (text != null) {
                    googleDocumentNode.appendChild(text)
                }
                // Inserting before unlinking keeps the new node at the image's place among its
                // siblings.
                image.insertAfter(googleDocumentNode)
                image.unlink()
            }
        }
    }
}
