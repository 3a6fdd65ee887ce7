/*
 * Renders each Markdown link as an HTML anchor, reading the noJs and noCss flags from the shared
 * markdownProcessingContext and rendering the link's children between the tags.
 */
package jetbrains.youtrack.markup.renderer

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

import jetbrains.youtrack.markup.markdownProcessingContext

/**
 * External link render implementation, provides "safari target blank urls" hack,
 * denies javascript: pseudo-protocol and implements 'noCss' and 'noJs' flags of the [MarkdownProcessingContext].
 */
class ExternalLinkRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {

    override fun getNodeTypes(): Set<Class<Link>> {
        return setOf(Link::class.java)
    }

    override fun render(node: Node) {
        val link = node as Link
        // The check runs after context encoding, so " JavaScript:alert(1)" is trimmed and
        // lowercased, matched, and turned into an empty href.
        val url = sanitizeHref(context.encodeUrl(link.destination))
        val attrs = mutableMapOf("href" to url)
        // An empty href gets no onclick handler.
        if (!markdownProcessingContext.noJs && url.isNotEmpty()) {
            val encodedUrl = URLEncoder.encode(url, StandardCharsets.UTF_8.displayName())

            // On Safari the script returns true and the browser follows the link. Elsewhere it
            // opens the decoded URL in a new window and nulls its opener. That assignment yields
            // null, and null || false returns false, which cancels the default navigation.
            attrs["onclick"] =
                "return /^((?!chrome|android).)*safari/i.test(navigator.userAgent) || " +
                        "((window.open(window.decodeURIComponent('" + encodedUrl + "'), '_blank').opener=null) || false);"
        }
        if (!markdownProcessingContext.noCss) {
            attrs["target"] = "_blank"
            attrs["rel"] = "noopener noreferrer"
        }

        val title = link.title
        if (title != null) {
            attrs["title"] = title
        }
        context.writer.tag("a", context.extendAttributes(link, "a", attrs))
        visitChildren(link)
        context.writer.tag("/a")
    }

    private fun sanitizeHref(href: String): String {
        return if (href.trim().toLowerCase().startsWith("javascript:")) {
            ""
        } else {
            href
        }
    }

    private fun visitChildren(parent: Node) {
        var node = parent.firstChild
        while (node != null) {
            // The sibling is read before rendering, so the loop goes on even if rendering detaches
            // the current node.
            val next = node.next
            context.render(node)
            node = next
        }
    }
}
