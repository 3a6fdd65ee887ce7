/*
 * Base class for post-processors that replace matches inside Markdown text nodes with new nodes.
 * process runs this visitor over the whole parsed tree. Subclasses choose in visit which Text
 * nodes to pass to linkify, and they supply the extractor and the replacementOf that linkify
 * calls.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.Node
import org.commonmark.node.Text

abstract class RegexpLinkPostProcessor : AbstractPostProcessor() {
    override fun process(node: Node): Node {
        node.accept(this)
        return node
    }

    abstract fun replacementOf(result: RegexpExtractionResult) : ReplacementResult
    abstract val extractor : GroupedPatternExtractor

    /**
     * Rebuilds the text node as sibling nodes inserted after it in order, then unlinks the
     * original. For example, "see X now" with X replaced becomes Text("see "), the replacement,
     * then Text(" now"). Extractions must arrive in ascending, non-overlapping order.
     */
    protected fun linkify(text: Text) {
        val literal = text.literal
        val compiledExtractor = extractor
        val extractionResult = compiledExtractor.extract(literal)
        var lastNode: Node = text
        var last = 0
        for (extraction in extractionResult) {
            if (extraction.end != last && extraction.start != last) {
                val plainText = literal.substring(last, extraction.start)
                lastNode = insertNode(Text(plainText), lastNode)
            }
            val result = replacementOf(extraction)
            // last comes from the replacement rather than from the extraction's end, so a
            // replacement may leave part of the match to be emitted later as plain text.
            last = result.lastProcessedIndex
            lastNode = insertNode(result.resultNode, lastNode)
        }
        if (last != literal.length) {
            val plainText = literal.substring(last)
            insertNode(Text(plainText), lastNode)
        }
        text.unlink()
    }

}
