/*
 * Makes fenced code blocks whose info string is exactly "stacktrace" or "exception" into
 * StacktraceNode blocks. The parser post-processor walks the finished document with
 * StacktraceNodeVisitor, which replaces each such block in place. The HTML and plain-text
 * renderers registered here then render these nodes.
 */
package jetbrains.youtrack.markup.extensions

import jetbrains.youtrack.markup.renderer.StacktraceHtmlRenderer
import jetbrains.youtrack.markup.renderer.StacktraceRemoveMarkupRenderer
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Node
import org.commonmark.parser.Parser
import org.commonmark.parser.PostProcessor
import org.commonmark.renderer.html.HtmlRenderer
import org.commonmark.renderer.text.TextContentRenderer

class StacktraceExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension, TextContentRenderer.TextContentRendererExtension {

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(object : PostProcessor {
            override fun process(node: Node): Node {
                node.accept(StacktraceNodeVisitor())
                return node
            }
        })
    }

    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { StacktraceHtmlRenderer(it) }
    }

    override fun extend(rendererBuilder: TextContentRenderer.Builder) {
        rendererBuilder.nodeRendererFactory { StacktraceRemoveMarkupRenderer(it) }
    }

    inner class StacktraceNodeVisitor : AbstractVisitor() {
        override fun visit(fencedCodeBlock: FencedCodeBlock) {
            if ("stacktrace" == fencedCodeBlock.info || "exception" == fencedCodeBlock.info) {
                val literal = fencedCodeBlock.literal
                // The new node is inserted before the block is unlinked, because insertAfter
                // places it relative to the block while the block is still in the tree, which
                // keeps the original position.
                fencedCodeBlock.insertAfter(StacktraceNode(literal))
                fencedCodeBlock.unlink()
            }
        }
    }

}
