/*
 * Checkbox text node; checked compares the literal's second character to 'x' ignoring case, so
 * "[X]" counts as checked.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.Text

class CheckboxNode(literal: String, val position: Int, val checked: Boolean = checkedLiteral.equals(literal[1], true), val labelText: String?) : Text(literal) {
    val shouldRenderAsCheckbox: Boolean
        get() = parent?.parent is CheckboxListNode || parent?.parent?.parent is CheckboxListNode
}
