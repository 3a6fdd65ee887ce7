/*
 * Splits a short leading word such as "at" off Text literals into ExceptionLinePrefix nodes and
 * registers their renderer. For each Text node, the post-processor inserts the prefix node, then
 * the remaining text, and unlinks the original.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Pattern
import jetbrains.youtrack.markup.renderer.ExceptionLinePrefixRenderer
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlNodeRendererFactory
import org.commonmark.renderer.html.HtmlRenderer

class ExceptionLinePrefixExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory(HtmlNodeRendererFactory { ExceptionLinePrefixRenderer(it) })
    }

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(ExceptionLinePostProcessor())
    }

    class ExceptionLinePostProcessor : AbstractPostProcessor() {
        companion object {
            // Short leading word of a trace line, e.g. "at "
            private val pattern = Pattern.compile("^[ ]*([a-zA-Z]{1,5})[ ]")
        }

        override fun process(node: Node): Node {
            node.accept(this)
            return node
        }

        override fun visit(text: Text) {
            val string = text.literal
            val matcher = pattern.matcher(text.literal)
            var lastNode: Node = text
            var processedIndex = 0
            // Without MULTILINE, ^ only matches at the start of the literal, so this loop runs at
            // most once.
            while (matcher.find()) {
                // For "  at com.Foo.bar", the prefix is "at" and the remaining Text is "
                // com.Foo.bar", so the leading spaces are dropped.
                val replacementResult = ReplacementResult(matcher.end(), ExceptionLinePrefix(matcher.group(1)))
                // keep the trailing space in the remaining text
                processedIndex = replacementResult.lastProcessedIndex - 1
                lastNode = insertNode(replacementResult.resultNode, lastNode)
            }
            // Runs even without a match, copying the whole literal, or an empty one, into a new
            // Text.
            val node = Text(string.substring(processedIndex))
            insertNode(node, lastNode)
            text.unlink()
        }
    }
}
