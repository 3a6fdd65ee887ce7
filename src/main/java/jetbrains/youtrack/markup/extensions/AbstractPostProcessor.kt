/*
 * Base for commonmark post-processors that walk the tree as visitors; insertNode returns the
 * inserted node, so successive insertions chain in document order.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.parser.PostProcessor

abstract class AbstractPostProcessor : AbstractVisitor(), PostProcessor {
    inner class ReplacementResult(val lastProcessedIndex: Int, val resultNode: Node)

    internal fun insertNode(node: Node, insertAfterNode: Node): Node {
        insertAfterNode.insertAfter(node)
        return node
    }
}
