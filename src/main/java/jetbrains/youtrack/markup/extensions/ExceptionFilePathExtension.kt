/*
 * Turns stack-trace frames inside plain text into ExceptionFilePath nodes and registers their HTML
 * renderer. For each Text node in the parsed tree, the post-processor splits the literal into the
 * text before each match, a frame node or plain Text for each match, and any text after the last
 * match, then unlinks the original.
 */
package jetbrains.youtrack.markup.extensions

import java.util.regex.Pattern
import jetbrains.youtrack.markup.renderer.ExceptionFilePathRenderer
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlNodeRendererFactory
import org.commonmark.renderer.html.HtmlRenderer

class ExceptionFilePathExtension : Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {
    override fun extend(rendererBuilder: HtmlRenderer.Builder) {
        rendererBuilder.nodeRendererFactory(HtmlNodeRendererFactory { ExceptionFilePathRenderer(it) })
    }

    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.postProcessor(ExceptionFilePathPostProcessor())
    }

    class ExceptionFilePathPostProcessor : AbstractPostProcessor() {
        companion object {
            // Stack trace frame such as "com.example.Foo.bar(Foo.java:42)"
            private val pattern = Pattern.compile("((([a-zA-Z0-9_<>`\$_]+[.])+)[.]?[0-9A-Za-z<>`,\$_\\[\\]]+)[(]([a-zA-Z0-9_.]+)[.]([a-z]{1,5})[:]([0-9]+)[)]")
            /**
             * A match whose lowercased extension is not in this set stays as its own plain Text
             * node.
             */
            private val supportedExtensions = setOf("scala", "java", "kt", "cs", "py")
        }

        override fun process(node: Node): Node {
            node.accept(this)
            return node
        }

        override fun visit(text: Text) {
            val string = text.literal
            val matcher = pattern.matcher(text.literal)
            // Pieces are chained from the original node onward, and each insertNode result becomes
            // the anchor for the next piece.
            var lastNode: Node = text
            var processedIndex = 0
            while (matcher.find()) {
                if (matcher.end() != processedIndex) {
                    val simpleText = Text(string.substring(processedIndex, matcher.start()))
                    lastNode = insertNode(simpleText, lastNode)
                }
                // For "com.example.Foo.bar(Foo.java:42)", group 2 is "com.example.Foo.", group 1
                // "com.example.Foo.bar", group 4 "Foo", group 5 "java" and group 6 "42".
                val extension = matcher.group(5).toLowerCase()
                val node: Node = if (extension in supportedExtensions) {
                    ExceptionFilePath(matcher.group(2), matcher.group(1), matcher.group(6), matcher.group(4), extension)
                } else {
                    Text(matcher.group(0))
                }
                val replacementResult = ReplacementResult(matcher.end(), node)
                processedIndex = replacementResult.lastProcessedIndex
                lastNode = insertNode(replacementResult.resultNode, lastNode)
            }
            if (processedIndex != string.length) {
                val node = Text(string.substring(processedIndex))
                insertNode(node, lastNode)
            }
            // If nothing matched, the whole literal has already been re-added as one Text, so
            // removing the original loses nothing.
            text.unlink()
        }
    }
}
