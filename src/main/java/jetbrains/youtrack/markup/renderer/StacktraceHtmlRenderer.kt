/*
 * Renders a stack trace node as a collapsible block. A wrapper div holds a toggle icon span, the
 * escaped title, an ellipsis, and the body produced by MarkdownExceptionsProcessor. An optional
 * layout script follows the div. expandStacktraces decides which parts start hidden, and noJs and
 * noCss decide whether the click handler and the script are written.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.MarkdownExceptionsProcessor
import jetbrains.youtrack.markup.extensions.StacktraceNode
import jetbrains.youtrack.markup.markdownProcessingContext
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class StacktraceHtmlRenderer(private val context: HtmlNodeRendererContext) : NodeRenderer {

    private val stacktraceBodyRenderer = MarkdownExceptionsProcessor()

    override fun getNodeTypes() = setOf(StacktraceNode::class.java)

    override fun render(node: Node) {
        val html = context.writer
        val stacktraceNode = (node as StacktraceNode)

        html.tag("div", mapOf("class" to "wiki-exception-wrapper"))

        html.tag("span", getExpandCollapseIconAttributes())
        html.tag("/span")
        // When expanded, the title and ellipsis get wiki-hidden and the body shows; when
        // collapsed, it is the reverse. Each branch closes the wrapper div itself.
        if (markdownProcessingContext.expandStacktraces) {
            html.tag("pre", mapOf(Pair("class", "wiki-exception-title wiki-hidden")))
            html.text(stacktraceNode.title)
            html.tag("/pre")
            html.tag("span", mapOf(Pair("class", "wiki-hellip wiki-hidden")))
            html.text("...")
            html.tag("/span")
            // extendAttributes lets registered attribute providers add to the body's pre tag,
            // unlike the fixed maps used for the title and the ellipsis.
            html.tag("pre", context.extendAttributes(node, "pre", mapOf(Pair("class", "wiki-exception"))))
            // The body is written raw, so its markup comes wholly from
            // MarkdownExceptionsProcessor, while the title goes through text and is escaped.
            html.raw(stacktraceBodyRenderer.render(stacktraceNode.stacktrace))
            html.tag("/pre")
            html.tag("/div")
        } else {
            html.tag("pre", mapOf(Pair("class", "wiki-exception-title")))
            html.text(stacktraceNode.title)
            html.tag("/pre")
            html.tag("span", mapOf(Pair("class", "wiki-hellip")))
            html.text("...")
            html.tag("/span")
            html.tag("pre", context.extendAttributes(node, "pre", mapOf(Pair("class", "wiki-exception wiki-hidden"))))
            html.raw(stacktraceBodyRenderer.render(stacktraceNode.stacktrace))
            html.tag("/pre")
            html.tag("/div")
        }
        if (!markdownProcessingContext.noJs && !markdownProcessingContext.noCss) {
            html.tag("script")
            html.text("setTimeout(charisma.Idea.layoutWikiLinks, 1000)")
            html.tag("/script")
        }
    }

    private fun getExpandCollapseIconAttributes(): Map<String, String> {
        // An expanded trace starts with both classes and a collapsed one with wiki-plus only; the
        // onclick handler is left out when noJs is set.
        val classNames = if (markdownProcessingContext.expandStacktraces) "wiki-plus wiki-minus" else "wiki-plus"
        return if (markdownProcessingContext.noJs) mapOf("class" to classNames)
        else mapOf("class" to classNames, "onclick" to "WikiUtil.wikiCollapse(this)")
    }
}
