/*
 * Renders a GoogleDocumentNode as either a plain link or an embedded iframe. When the shared
 * context asks for absolute URLs, the destination becomes an anchor. Otherwise a destination
 * containing /forms/ becomes a form iframe and any other destination a document iframe, each sized
 * from image attributes on the node's first child or from per-kind defaults.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.GoogleDocumentNode
import jetbrains.youtrack.markup.markdownProcessingContext
import org.commonmark.ext.image.attributes.ImageAttributes
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class GoogleDocumentRenderer(private val context: HtmlNodeRendererContext): NodeRenderer {
    private val html = context.writer;

    override fun getNodeTypes() = setOf(GoogleDocumentNode::class.java)

    override fun render(node: Node) {
        val gDocNode = node as GoogleDocumentNode
        val (width, height) = getDimensions(node);
        if (markdownProcessingContext.absoluteUrls) {
            renderLink(gDocNode.destination)
        } else if (gDocNode.destination.contains("/forms/")) {
            // Defaults differ by kind: forms are 650 by 800 and documents 95% by 600; an explicit
            // width or height from the attributes replaces only that value.
            renderForm(gDocNode.destination, width ?: "650", height ?: "800")
        } else {
            renderDocument(gDocNode.destination, width ?: "95%", height ?: "600")
        }
    }

    private fun renderLink(url: String) {
        html.tag("a", mapOf("href" to context.encodeUrl(url)))
        html.text(url)
        html.tag("/a")
    }

    private fun renderDocument(url: String, width: String, height: String) {
        html.tag("iframe", mapOf(
                "src" to context.encodeUrl(url),
                "class" to "markdown-google-document",
                "frameborder" to "0",
                "width" to width, "height" to height))
        html.tag("/iframe")
    }

    private fun renderForm(url: String, width: String, height: String) {
        // Example: ".../forms/x" gains "?embedded=true", while ".../forms/x?a=1" gains
        // "&embedded=true".
        val embeddedParameter = if (url.contains("?")) "&embedded=true" else "?embedded=true"
        html.tag("iframe", mapOf(
                "src" to context.encodeUrl(url + embeddedParameter),
                "class" to "markdown-google-form",
                "frameborder" to "0",
                "width" to width, "height" to height))
        html.tag("/iframe")
    }

    private fun getDimensions(node: Node): Pair<String?, String?> {
        // Dimensions apply only when the first child is an ImageAttributes node; a missing key
        // leaves that side null.
        val attributes = (node.firstChild as? ImageAttributes)?.attributes;
        if (attributes != null) {
            return Pair(attributes["width"], attributes["height"])
        } else return Pair(null, null)
    }
}
