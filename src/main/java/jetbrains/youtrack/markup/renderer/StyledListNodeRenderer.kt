/*
 * Renders ordered, bullet and checkbox lists to HTML and adds a wiki-list class based on nesting
 * depth, which is left out when noCss is set. render sends ordered and bullet lists through accept
 * to the matching visit overload and calls the checkbox overload directly. Each visit builds the
 * tag's attributes and hands off to renderListBlock. Children are rendered through the context, so
 * list items and nested lists use whatever renderer is registered for them.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.CheckboxListNode
import jetbrains.youtrack.markup.markdownProcessingContext
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.BulletList
import org.commonmark.node.ListBlock
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class StyledListNodeRenderer(val context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer {

    private val html = context.writer
    private val listItemClass = ListItem::class.java
    private val listClasses = hashSetOf<Class<out Node>>(BulletList::class.java, OrderedList::class.java,
            Paragraph::class.java)

    override fun getNodeTypes() = setOf(OrderedList::class.java, BulletList::class.java, CheckboxListNode::class.java)

    override fun render(node: Node) {
        when (node) {
            is CheckboxListNode -> {
                // Called directly so that the CheckboxListNode overload is the one chosen.
                visit(node)
            }
            else -> {
                node.accept(this)
            }
        }
    }

    override fun visit(orderedList: OrderedList) {
        val start = orderedList.startNumber
        // A start attribute is written only when the start is not 1, and ordered lists get the
        // depth-0 class at every nesting level. Example: start 3 with CSS gives start="3" and
        // class="wiki-list0", and start 1 with noCss gives no attributes.
        val attrs = if (start != 1) {
            if (markdownProcessingContext.noCss) mapOf(Pair("start", start.toString()))
            else mapOf(Pair("start", start.toString()), getListClassAttr())
        } else {
            if (markdownProcessingContext.noCss) emptyMap()
            else mapOf(getListClassAttr())
        }
        renderListBlock(orderedList, "ol", getAttrs(orderedList, "ol", attrs))
    }

    override fun visit(bulletList: BulletList) {
        if (markdownProcessingContext.noCss) {
            renderListBlock(bulletList, "ul", null)
        } else {
            renderListBlock(bulletList, "ul", getAttrs(bulletList, "ul"))
        }
    }

    fun visit(checkboxList: CheckboxListNode) {
        if (markdownProcessingContext.noCss) {
            renderListBlock(checkboxList, "ul", null)
        } else {
            renderListBlock(checkboxList, "ul", getAttrs(checkboxList, "ul", mapOf(Pair("class", "markdown-checkbox-list"))))
        }
    }


    /**
     * Replaces the base traversal so that each child goes to context.render, which picks the
     * renderer registered for that node type, instead of this visitor's own visit methods.
     */
    override fun visitChildren(parent: Node) {
        var node = parent.firstChild
        while (node != null) {
            // A subclass of this visitor might modify the node, resulting in getNext returning a different node or no
            // node after visiting it. So get the next node before visiting.
            val next = node.next
            context.render(node)
            node = next
        }
    }

    private fun renderListBlock(listBlock: ListBlock, tagName: String, attributes: Map<String, String>?) {
        html.line()
        html.tag(tagName, attributes)
        html.line()
        visitChildren(listBlock)
        html.line()
        html.tag('/' + tagName)
        html.line()
    }

    /**
     * Extends base node's attributes with markdown-specific attributes for list styling
     *
     * @param node List node
     * @param tagName List tag name
     */
    private fun getAttrs(node: Node, tagName: String): Map<String, String> {
        // Counts ListItem ancestors, passing over lists and paragraphs and stopping at any other
        // node. Classes are compared exactly, so a subclass also stops the walk. Example: a bullet
        // list inside an item of a top-level list has the parents ListItem, BulletList and
        // Document, which gives depth 1 and the class wiki-list1.
        var listDepth = 0
        var parent = node.parent
        while (parent != null) {
            val clazz = parent.javaClass
            if (listItemClass == clazz) {
                listDepth++
            } else if (!listClasses.contains(clazz)) {
                // stop on non-list nodes (paragraphs and lists are important for styling)
                break
            }
            parent = parent.parent
        }
        return getAttrs(node, tagName, mapOf(getListClassAttr(listDepth)))
    }

    private fun getAttrs(node: Node, tagName: String, defaultAttributes: Map<String, String>): Map<String, String> {
        return context.extendAttributes(node, tagName, defaultAttributes)
    }

    private fun getListClassAttr(listDepth: Number = 0): Pair<String, String> {
        return "class" to "wiki-list$listDepth"
    }
}
