/*
 * Turns commonmark Image nodes into HTML. Destinations that look like video go to a
 * VideoNodeRenderer, and everything else becomes a self-closing img tag. Before the tag is
 * written, a destination that is not http(s) is looked up by name among the current issue's
 * attachments, then in the logged-in user's draft comment for that issue. The first accessible
 * match supplies the src URL and a data-attachment-id. Alt text comes from the image's child
 * nodes, and percentage width or height attributes are copied into an inline style.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.charisma.main.fileUrl
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.markup.markdownProcessingContext
import jetbrains.youtrack.markup.extensions.VideoNode
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurityService
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.toList
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Image
import org.commonmark.node.Node
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.Text
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext
import org.commonmark.renderer.html.HtmlWriter

/**
 * Renders images; non-http destinations are resolved against attachments of the current issue (XdIssue)
 * or of the current user's draft comment (XdDraftComment)
 */
class AttachmentNodeRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {
  private val html: HtmlWriter = context.writer
  private val videoRenderer = VideoNodeRenderer(context)

  override fun getNodeTypes(): Set<Class<Image>> {
    return setOf(Image::class.java)
  }

  override fun render(node: Node) {
    val img = node as Image
    if (VideoNode.looksLikeVideo(img.destination)) {
      // The video node receives only the image's first child node.
      videoRenderer.render(VideoNode(img.destination, img.title).apply { img.firstChild?.let { appendChild(it) } })
    } else {
      tryCurrentIssueAttachments(img.destination)
        .let { issueAttachment ->
          val url = context.encodeUrl(if (issueAttachment != null) issueAttachment.imageAwareUrl() else img.destination)
          val altTextVisitor = AltTextVisitor()
          img.accept(altTextVisitor)
          val altText = altTextVisitor.altText
          // These attributes are passed to extendAttributes, so attribute providers may add to
          // them or replace them.
          val attrs = mutableMapOf("src" to url,
                                   "alt" to altText)
          img.title?.let {
            attrs["title"] = img.title
          }
          issueAttachment?.let {
            attrs["data-attachment-id"] = issueAttachment.xdId
          }
          html.tag("img", getAttributesMap(node, attrs), true)
        }
    }
  }

  /**
   * For example, width "50%" and height "200" give style "width: 50%;". The width and height
   * attributes stay in the map as well.
   */
  private fun getAttributesMap(node: Image, attrs: Map<String, String>): Map<String, String> {
    val map = context.extendAttributes(node, "img", attrs).toMutableMap()
    var style = ""
    val height = map["height"]
    val width = map["width"]
    if (height != null && height.contains("%")) {
      style += "height: " + height + ';'
    }
    if (width != null && width.contains("%")) {
      style += "width: " + width + ';'
    }
    if (style.length > 0) {
      map["style"] = style
    }
    return map
  }

  /**
   * Only absolute http and https destinations skip the lookup. The draft comment is searched only
   * when the issue gives no accessible attachment with that name.
   */
  private fun tryCurrentIssueAttachments(attachName: String): XdIssueAttachment? =
    if (attachName.startsWith("http://") || attachName.startsWith("https://")) {
      null
    } else {
      markdownProcessingContext.issue?.let { it.attachments.filter { it.name eq attachName }.toList().firstOrNull { issueAttachmentSecurityService.isAccessible(it) } }
      ?: XdDraftComment.all().filter { it.owner eq xdLoggedInUser }.filter { it.issue eq markdownProcessingContext.issue }.firstOrNull()?.attachments?.filter { it.name eq attachName }?.toList()?.firstOrNull { issueAttachmentSecurityService.isAccessible(it) }
    }

  /**
   * Images whose MIME type is listed in formatsToConvertToPNG get a 500 by 500 file URL. The URL
   * is relative unless the context asks for absolute URLs.
   */
  private fun XdIssueAttachment.imageAwareUrl() =
    if (isImage && XdAttachmentThumbnail.formatsToConvertToPNG.contains(mimeType?.toLowerCase() ?: "")) {
      fileUrl(500, 500, !markdownProcessingContext.absoluteUrls)
    } else {
      fileUrl(isLocal = !markdownProcessingContext.absoluteUrls)
    }

  /**
   * Collects plain alt text from the image's subtree. Text inside nested nodes such as emphasis is
   * kept without its markup, and soft and hard breaks both become newlines.
   */
  private class AltTextVisitor : AbstractVisitor() {
    private val sb = StringBuilder()

    internal val altText: String
      get() = sb.toString()

    override fun visit(text: Text) {
      sb.append(text.literal)
    }

    override fun visit(softLineBreak: SoftLineBreak) {
      sb.append('\n')
    }

    override fun visit(hardLineBreak: HardLineBreak) {
      sb.append('\n')
    }
  }
}
