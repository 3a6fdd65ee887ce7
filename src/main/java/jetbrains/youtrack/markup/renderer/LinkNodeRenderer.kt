/*
 * Renders markdown links as HTML anchors. The destination is first resolved against attachments
 * the user can access, then URL-encoded and checked for script and data schemes. Unless noCss is
 * set, links open in a new tab. Child nodes such as the link text are rendered through the shared
 * context between the opening and closing tags.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.charisma.main.fileUrl
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.toList
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class LinkNodeRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {

    override fun getNodeTypes(): Set<Class<Link>> {
        return setOf(Link::class.java)
    }

    override fun render(node: Node) {
        val link = node as Link
        // Attachment lookup runs on the raw name before encoding, and the scheme check runs on the
        // final value, so a resolved attachment URL is checked as well.
        val url = context.encodeUrl(link.destination.tryCurrentIssueAttachments()).sanitizeHref()
        val attrs = mutableMapOf<String, String>("href" to url)

        if (!markdownProcessingContext.noCss) {
            attrs["target"] = "_blank"
            attrs["rel"] = "noopener noreferrer"
        }

        if (link.title != null) {
            attrs["title"] = link.title
        }
        context.writer.tag("a", context.extendAttributes(link, "a", attrs))
        visitChildren(link)
        context.writer.tag("/a")
    }

    // Resolves a relative link to an accessible attachment of the current issue or of the user's draft comment on it
    private fun String.tryCurrentIssueAttachments(): String {
        if (this.startsWith("http://") || this.startsWith("https://")) {
            return this
        }
        // Only the first accessible attachment whose name equals the destination counts. With no
        // issue in the context, this chain yields null and the lookup moves on to drafts.
        markdownProcessingContext.issue?.attachments?.filter { it.name eq this@tryCurrentIssueAttachments }?.toList()?.firstOrNull { issueAttachmentSecurityService.isAccessible(it) }?.let {
            return it.fileUrl(isLocal = !markdownProcessingContext.absoluteUrls)
        }
        // Only the logged-in user's first draft on this issue is searched. A draft with no match
        // returns the destination unchanged.
        XdDraftComment.all().filter { it.owner eq xdLoggedInUser }.filter { it.issue eq markdownProcessingContext.issue }.firstOrNull()?.let {
                val attachment = it.attachments.filter { it.name eq this@tryCurrentIssueAttachments }.toList().firstOrNull { issueAttachmentSecurityService.isAccessible(it) }
                if (attachment != null) {
                    return attachment.fileUrl(isLocal = !markdownProcessingContext.absoluteUrls)
                } else {
                    return this
                }
            }

        return this
    }

    private fun String.sanitizeHref(): String {
        // Control characters and whitespace are dropped and case is lowered before the check, so "
        // JAVA\tscript:x" becomes "javascript:x" and the href is emptied.
        val normalized = this.filter { it > ' ' && !it.isWhitespace() }.toLowerCase()
        return if (listOf("javascript:", "vbscript:", "data:").any { normalized.startsWith(it) }) "" else this
    }

    private fun visitChildren(parent: Node) {
        var node = parent.firstChild
        while (node != null) {
            // The sibling is read before rendering, so the loop never depends on node.next after
            // the node is rendered.
            val next = node.next
            context.render(node)
            node = next
        }
    }
}
