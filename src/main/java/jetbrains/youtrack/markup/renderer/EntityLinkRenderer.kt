/*
 * Renders user, issue, article and commit links to HTML in one of three forms chosen by flags on
 * the EntityLink node. A navigable link becomes an anchor with all of the node's attributes, and
 * an accessible but non-navigable one becomes bold text keeping only data- attributes. Any other
 * link is written as its bare children.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.ArticleLink
import jetbrains.youtrack.markup.extensions.CommitLink
import jetbrains.youtrack.markup.extensions.EntityLink
import jetbrains.youtrack.markup.extensions.IssueLink
import jetbrains.youtrack.markup.extensions.UserLink
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class EntityLinkRenderer(private val context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer {
    private val html = context.writer

    override fun getNodeTypes(): Set<Class<out EntityLink>> =
        setOf(UserLink::class.java, IssueLink::class.java, ArticleLink::class.java, CommitLink::class.java)

    override fun render(node: Node) {
        val link = node as EntityLink;
        if (link.navigable) {
            html.tag("a", context.extendAttributes(node, "a", link.attributesMap))
            renderChildren(node)
            html.tag("/a")
        } else if (link.accessible) {
            val attributes: MutableMap<String, String> = mutableMapOf();
            // Only keys with the data- prefix are copied, so every other attribute is left out of
            // the b element.
            link.attributesMap.forEach { (k, v) -> if (k.startsWith("data-")) attributes[k] = v }
            html.tag("b", context.extendAttributes(node, "b", attributes))
            renderChildren(node)
            html.tag("/b")
        } else {
            renderChildren(node)
        }
    }

    /**
     * Children go back through context.render so that their own registered renderers apply.
     */
    private fun renderChildren(parent:Node) {
        var node = parent.firstChild
        while (node != null) {
            val next = node.next
            context.render(node)
            node = next
        }
    }
}
