// Stands in for the old web framework's keystroke model (outside code), written from this project's callers.
package jetbrains.mps.webr.htmlComponent.runtime

import org.springframework.beans.factory.ObjectProvider
import org.springframework.stereotype.Component

/** Holds the application's shortcuts: every key stroke bean, in bean order, until replaced. */
@Component("keyContainer")
class KeyContainer(strokes: ObjectProvider<IKeyStroke>) {
    var keyStrokes: MutableList<IKeyStroke> = strokes.orderedStream().toList().toMutableList()

    fun getKeyStroke(name: String): IKeyStroke? = keyStrokes.firstOrNull { it.name == name }
}
