/*
 * Renders user mention links as plain text by writing only each link's title to the text writer,
 * so the mention markup is dropped. getNodeTypes tells the CommonMark text renderer to send
 * UserLink and InaccessibleUserLink nodes here, and render is then called for each such node.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.markup.extensions.EntityLink
import jetbrains.youtrack.markup.extensions.InaccessibleUserLink
import jetbrains.youtrack.markup.extensions.ParametrizedEntityLink
import jetbrains.youtrack.markup.extensions.UserLink

import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.text.TextContentNodeRendererContext

class UserLinkRemoveMarkupNodeRenderer constructor(val context: TextContentNodeRendererContext) : NodeRenderer {
    private val textWriter = context.writer

    override fun getNodeTypes(): Set<Class<out ParametrizedEntityLink<XdUser>>> =
        setOf(UserLink::class.java, InaccessibleUserLink::class.java)

    override fun render(node: Node) {
        // A node that is not an EntityLink writes nothing, so it disappears from the text output.
        if (node is EntityLink) {
            textWriter.write(node.title)
        }
    }
}
