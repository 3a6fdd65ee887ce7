// Stands in for the old web framework's content builder (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.util

import jetbrains.mps.gtext.runtime.TBaseBuilderContext

/** Builds text in a fresh builder context and returns it, trimmed when asked. */
object ContentBuilder {
    @JvmStatic
    fun toString(block: (TBaseBuilderContext) -> Unit, trim: Boolean): String {
        val context = TBaseBuilderContext()
        block(context)
        val text = context.getText()
        return if (trim) text.trim() else text
    }
}
