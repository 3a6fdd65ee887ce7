/*
 * Plain-text renderer for user, issue, article and commit links that drops the link wrapper and
 * passes only the link's children to the text context, so the link text survives without markup.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.ArticleLink
import jetbrains.youtrack.markup.extensions.CommitLink
import jetbrains.youtrack.markup.extensions.EntityLink
import jetbrains.youtrack.markup.extensions.IssueLink
import jetbrains.youtrack.markup.extensions.UserLink
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

class EntityLinkRemoveMarkupNodeRenderer(val context: TextContentNodeRendererContext): NodeRenderer {
    /**
     * Registering these four link types routes them here instead of to the default text rendering.
     */
    override fun getNodeTypes(): Set<Class<out EntityLink>> =
        setOf(UserLink::class.java, IssueLink::class.java, ArticleLink::class.java, CommitLink::class.java)

    override fun render(node: Node) {
        var child = node.firstChild
        while (child != null) {
            // Rendering a child might modify it, so get the next node before rendering.
            val next = child.next
            context.render(child)
            child = next
        }
    }
}
