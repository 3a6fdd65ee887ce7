/*
 * Renders a CheckboxNode as a label that wraps a checkbox input carrying the node's position,
 * checked when the node is checked. When the node is not meant to be a checkbox, its literal and
 * label are written as plain text instead.
 */
package jetbrains.youtrack.markup.renderer

import jetbrains.youtrack.markup.extensions.CheckboxNode
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Node
import org.commonmark.renderer.NodeRenderer
import org.commonmark.renderer.html.HtmlNodeRendererContext

class CheckboxRenderer(context: HtmlNodeRendererContext) : AbstractVisitor(), NodeRenderer {
  private val html = context.writer

  override fun getNodeTypes() = setOf(CheckboxNode::class.java)

  override fun render(node: Node) {
    // Nodes of any other type produce no output.
    if (node is CheckboxNode) {
      if (node.shouldRenderAsCheckbox) {
        val params = arrayListOf("type" to "checkbox", "data-position" to node.position.toString())
        html.raw("<label>")
        if (node.checked) {
          // toMap keeps the last value for each key, so the repeated type stays "checkbox". The
          // checked attribute has an empty value.
          params.addAll(arrayOf("checked" to "", "type" to "checkbox"))
        }
        html.tag("input", params.toMap())
        html.text(node.labelText)
        html.raw("</label>")
      } else {
        html.text(node.literal + node.labelText)
      }
    }
  }
}
