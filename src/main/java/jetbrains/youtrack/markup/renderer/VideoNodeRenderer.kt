/*
 * Renders VideoNode markdown nodes to HTML. When the shared markdownProcessingContext asks for
 * absolute URLs the video becomes a plain link labelled with its title; otherwise YouTube videos
 * become an iframe embed and other videos a video element with one source. Width and height come
 * from an ImageAttributes node set as the first child. Destinations are first matched by name
 * against the context issue's attachments, so an attachment name resolves to that attachment's
 * file URL.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.charisma.main.fileUrl
import jetbrains.youtrack.markup.extensions.VideoNode
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import org.commonmark.ext.image.attributes.ImageAttributes
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlWriter

class VideoNodeRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {
    private val html: HtmlWriter = context.writer

    override fun getNodeTypes(): Set<Class<VideoNode>> {
        return setOf(VideoNode::class.java)
    }

    override fun render(node: Node) {
        node as VideoNode

        val (width, height) = getDimensions(node)

        if (markdownProcessingContext.absoluteUrls) {
            renderLink(node)
        } else {
            if (node.isYouTubeVideo) {
                // default width/height for YouTube embeds is 560/315
                renderYouTubeVideo(node, width ?: "560", height ?: "315")
            } else {
                renderVideo(node, width, height)
            }
        }
    }

    private fun renderLink(node: VideoNode) {
        val href = tryCurrentIssueAttachments(node.destination)
        html.tag("a", mapOf("href" to context.encodeUrl(href)))
        html.text(node.title)
        html.tag("/a")
    }

    private fun renderVideo(node: VideoNode, width: String?, height: String?) {
        // Size attributes are added only when given, so a video without them keeps the browser's
        // default size.
        html.tag("video", mutableMapOf("controls" to "true", "allowfullscreen" to "true").apply {
            if (width != null) {
                put("width", width)
            }
            if (height != null) {
                put("height", height)
            }
        })
        html.tag(
            "source",
            mapOf(
                "src" to context.encodeUrl(tryCurrentIssueAttachments(node.destination)),
                "type" to node.mime
            )
        )
        html.tag("/video")
    }

    private fun renderYouTubeVideo(node: VideoNode, width: String, height: String) {
        html.tag(
            "iframe",
            mapOf(
                "src" to context.encodeUrl("https://youtube.com/embed/" + node.youTubeVideoId),
                "allowfullscreen" to "true",
                "frameborder" to "0",
                "width" to width,
                "height" to height
            )
        )
        html.tag("/iframe")
    }

    private fun tryCurrentIssueAttachments(destination: String): String {
        // Without an issue in the context the destination is returned unchanged, as it is when no
        // matching attachment is accessible.
        val issue = markdownProcessingContext.issue ?: return destination
        // Among attachments whose name equals the destination, the first that passes the access
        // check wins; inaccessible ones are skipped.
        val attachment = issue.attachments.filter { it.name eq destination }.toList().firstOrNull { issueAttachmentSecurityService.isAccessible(it) }
            ?: return destination
        // A local URL is produced unless absolute URLs were requested.
        return attachment.fileUrl(isLocal = !markdownProcessingContext.absoluteUrls)
    }

    private fun getDimensions(node: Node): Pair<String?, String?> {
        // Only an ImageAttributes first child supplies size; for example {width=640} yields 640
        // and a null height, so a YouTube embed falls back to height 315.
        val firstChild = (node.firstChild as? ImageAttributes)?.attributes
        return if (firstChild != null) {
            firstChild["width"] to firstChild["height"]
        } else {
            null to null
        }
    }
}
