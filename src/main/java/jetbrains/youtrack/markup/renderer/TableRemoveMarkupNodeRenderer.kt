/*
 * Renders GFM table nodes for commonmark's plain-text renderer, writing only cell contents with
 * separators instead of table markup. render sends each table node type to a helper: blocks and
 * cells just render their children, while head, body and rows put separators between children
 * through renderChildrenSeparated. Cells in a row are split by whitespace, and body rows by line
 * breaks, or by whitespace when the context strips newlines. Cell content is rendered back through
 * the context, so other renderers handle the inline text.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext
import org.commonmark.renderer.text.TextContentWriter

class TableRemoveMarkupNodeRenderer(val context: TextContentNodeRendererContext) : NodeRenderer {

    private val textWriter: TextContentWriter = context.writer

    override fun getNodeTypes(): MutableSet<Class<out Node>> {
        return hashSetOf(
            TableBlock::class.java,
            TableCell::class.java,
            TableBody::class.java,
            TableRow::class.java,
            TableHead::class.java
        )
    }

    override fun render(node: Node) {
        when (node) {
            is TableBlock -> renderBlock(node)
            is TableHead -> renderHead(node)
            is TableBody -> renderBody(node)
            is TableRow -> renderRow(node)
            is TableCell -> renderCell(node)
        }
    }

    private fun renderBlock(tableBlock: TableBlock) {
        renderChildren(tableBlock)
    }

    private fun renderHead(tableHead: TableHead) {
        // Leading whitespace keeps the header from running into text written just before the
        // table.
        textWriter.whitespace()
        renderChildrenSeparated(tableHead) { textWriter.whitespace() }
        // The header ends with a line break so the first body row starts on its own line, unless
        // newlines are being stripped.
        if (context.stripNewlines()) {
            textWriter.whitespace()
        } else {
            textWriter.line()
        }
    }

    private fun renderBody(tableBody: TableBody) {
        if (context.stripNewlines()) {
            renderChildrenSeparated(tableBody) { textWriter.whitespace() }
        } else {
            renderChildrenSeparated(tableBody) { textWriter.line() }
        }
    }

    private fun renderRow(tableRow: TableRow) {
        renderChildrenSeparated(tableRow) { textWriter.whitespace() }
    }

    private fun renderCell(tableCell: TableCell) {
        renderChildren(tableCell)
    }

    private fun renderChildren(parent: Node) {
        var node = parent.firstChild
        while (node != null) {
            // Next is saved before rendering so iteration continues even if rendering the child
            // unlinks or moves it.
            val next = node.next
            context.render(node)
            node = next
        }
    }

    private fun renderChildrenSeparated(parent: Node, separator: () -> Unit) {
        var node = parent.firstChild
        // This flag suppresses the separator before the first child, so a row with cells A, B, C
        // gets exactly two separators.
        var first = true
        while (node != null) {
            val next = node.next
            if (first) {
                first = false
            } else {
                separator()
            }
            context.render(node)
            node = next
        }
    }
}
