/*
 * Sets the HTML class attribute while commonmark renders tables: the table element gets wiki-tbl,
 * every cell gets wiki-tbl-td, and other nodes keep their attributes.
 */
package jetbrains.youtrack.markup.renderer

import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.node.Node
import org.commonmark.renderer.html.AttributeProvider

class TableAttributeProvider : AttributeProvider {
    override fun setAttributes(node: Node, tagName: String, attributes: MutableMap<String, String>) {
        if (node is TableBlock) {
            attributes["class"] = "wiki-tbl"
        } else if (node is TableCell) {
            attributes["class"] = "wiki-tbl-td"
        }
    }
}
