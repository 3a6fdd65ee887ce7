/*
 * Toggles one Markdown checkbox in raw text, chosen by its index among rendered checkboxes.
 * updateCheckbox pairs textual checkbox matches from checkBoxPatternExtractor with the checkbox
 * nodes the Markdown parser produces. It rewrites one candidate match, reparses the whole text
 * through findCheckbox, and keeps the edit only if the rendered checkbox at that index now has the
 * requested state.
 */
package jetbrains.youtrack.markup

import java.util.LinkedList

import jetbrains.youtrack.api.service.getMarkupRenderFactory
import jetbrains.youtrack.markup.extensions.CheckboxNode
import jetbrains.youtrack.markup.extensions.checkBoxPatternExtractor

import org.commonmark.node.AbstractVisitor
import org.commonmark.node.Text
import org.commonmark.node.Node
import org.springframework.stereotype.Service

@Service
class MarkdownCheckboxesService {
    /**
     * Returns text unchanged when no rendered checkbox at position has the opposite state, or when
     * no candidate edit flips it. The loop starts at position because the n-th rendered checkbox
     * cannot come before the n-th textual match. Example: position 1 with four matches tries
     * indexes 1, 2, 3.
     */
    fun updateCheckbox(newState: Boolean, position: Int, text: String): String {
        var result = checkBoxPatternExtractor.extract(text)
        val oldCheckbox = findCheckbox(text, position, !newState)
        if (oldCheckbox != null) {
            val replacement = if (newState) "[x]" else "[ ]"
            // Try each textual match from the position on until the rendered checkbox at the position flips
            for (tempPosition in position until result.size) {
                val start = result[tempPosition].start
                val end = result[tempPosition].end
                val newText = text.replaceRange(start, end, replacement).toString()
                val checkbox = findCheckbox(newText, position, newState)
                if (checkbox != null) {
                    return newText
                }
            }
        }
        return text
    }

    private fun findCheckbox(text: String, position: Int, state: Boolean): CheckboxNode? {
        // Each call parses the full text again, so a single update costs several parses.
        return extractCheckboxes(getMarkupRenderFactory().createBuilder().markdown(true).parse(text)).firstOrNull {
            it.position == position &&
                    it.checked == state && it.shouldRenderAsCheckbox
        }
    }

    private fun extractCheckboxes(node: Node): LinkedList<CheckboxNode> {
        val checkboxes = LinkedList<CheckboxNode>()
        node.accept(object : AbstractVisitor() {
            // Checkboxes are Text nodes; the visitor descends into sublists, so nested ones are collected too.
            override fun visit(text: Text) {
                if (text is CheckboxNode) {
                    checkboxes.add(text)
                }
            }
        })
        return checkboxes
    }
}
