/*
 * Turns a commonmark node tree into a string by visiting it with a SerializingVisitor, and turns
 * the string back into a tree with NodeTreeParser.
 */
package jetbrains.youtrack.markup.cache

import org.commonmark.node.Node
import org.springframework.stereotype.Component

@Component
class MarkdownTreeSerializer {

    fun serialize(root: Node): String {
        return SerializingVisitor().let { serializer ->
            root.accept(serializer)
            serializer.result
        }
    }

    fun deserialize(source: String): Node {
        return NodeTreeParser(source).parse()
    }
}
