package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.integer
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.markup.extensions.checkBoxPatternExtractor
import jetbrains.youtrack.markup.extensions.checkedLiteral
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty

/**
 * A checkbox of a markdown text: its number among the text's checkboxes, from 0, and whether it is checked.
 */
open class CheckBox : DelegateProvider<CheckBox>() {
    var position: Int by integer()
    var checked: Boolean by boolean()
}

/**
 * The checkboxes of the [text] property, as the markdown renderer numbers them: the first `[ ]` or `[x]` of each
 * line, in order. Setting them rewrites the marks of the checkboxes given, by position; others stay as they are.
 */
fun <T : DatabaseEntity> checkboxes(text: KMutableProperty1<T, String?>): PropertyDelegate<T, List<CheckBox>?> =
    object : PropertyDelegate<T, List<CheckBox>?>() {
        private fun marks(source: String): List<Int> {
            var lineStart = 0
            return source.split('\n').mapNotNull { line ->
                val offset = checkBoxPatternExtractor.extract(line).firstOrNull()?.let { lineStart + it.start }
                lineStart += line.length + 1
                offset
            }
        }

        override fun getValue(thisRef: T, property: KProperty<*>): List<CheckBox>? {
            if (!thisRef.isBound) return super.getValue(thisRef, property)
            val source = text.get(thisRef) ?: return null
            return marks(source).mapIndexed { index, offset ->
                CheckBox().apply {
                    position = index
                    checked = source[offset + 1].equals(checkedLiteral, ignoreCase = true)
                }
            }
        }

        override fun setValue(thisRef: T, property: KProperty<*>, value: List<CheckBox>?) {
            if (!thisRef.isBound) return super.setValue(thisRef, property, value)
            val source = text.get(thisRef) ?: return
            val marks = marks(source)
            val chars = source.toCharArray()
            value?.forEach { box -> marks.getOrNull(box.position)?.let { chars[it + 1] = if (box.checked) checkedLiteral else ' ' } }
            text.set(thisRef, String(chars))
        }
    }
