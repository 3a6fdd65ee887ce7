// Stands in for the old text generator's builder context (outside code), written from this project's callers.
package jetbrains.mps.gtext.runtime

/** A text buffer with an indent level, which generated text is appended to. */
open class TBaseBuilderContext(private val indentUnit: String = "  ") {
    private val buffer = StringBuilder()
    private var indent = 0

    fun append(text: String?): TBaseBuilderContext {
        buffer.append(text ?: "")
        return this
    }

    fun appendIndent(): TBaseBuilderContext {
        repeat(indent) { buffer.append(indentUnit) }
        return this
    }

    fun appendNewLine(): TBaseBuilderContext {
        buffer.append('\n')
        return this
    }

    fun increaseIndent() {
        indent++
    }

    fun decreaseIndent() {
        if (indent > 0) indent--
    }

    fun getText(): String = buffer.toString()
}
