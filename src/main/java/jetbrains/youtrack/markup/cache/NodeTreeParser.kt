/*
 * Rebuilds a commonmark Node tree from text shaped like Name(fields)(children), reading nodes
 * recursively through one shared cursor.
 */
package jetbrains.youtrack.markup.cache

import org.commonmark.node.Node

class NodeTreeParser(val source: String) {

    /**
     * Cursor into source shared by recursive calls; when parse returns it rests on that node's
     * final ')'.
     */
    var pointer = 0

    fun parse(): Node {
        val nodeStart = pointer
        var c = source[pointer]
        while (c != '(') {
            pointer += 1
            c = source[pointer]
        }
        val nodeName = source.substring(nodeStart, pointer)
        val nodeSerializer = NodeSerializers[nodeName]
            ?: throw IllegalArgumentException("Don't know how to deserialize $nodeName")
        pointer += 1 // skip '('
        c = source[pointer]
        val fieldsStart = pointer
        // '\uFFFF' delimits field values; a ')' only ends the fields outside such a pair
        var splicingMarkupLevel = 0
        while (c != ')' || splicingMarkupLevel % 2 != 0) {
            if (c == '\uFFFF') ++splicingMarkupLevel
            pointer += 1
            c = source[pointer]
        }
        val fields = source.substring(fieldsStart, pointer)
        val result = nodeSerializer.deserialize(fields)
        pointer += 2 // skip ')('
        c = source[pointer]
        // Children sit back to back, e.g. "P(x)(T(a)()T(b)())"; each child leaves pointer on its
        // own last ')', so the step below reaches the next child's name or the closing ')'.
        while (c != ')') { // parsing children, if any
            result.appendChild(parse())
            pointer += 1
            c = source[pointer]
        }
        return result
    }

}
