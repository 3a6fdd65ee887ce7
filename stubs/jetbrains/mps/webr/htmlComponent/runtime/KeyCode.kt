// Stands in for the old web framework's keystroke model (outside code), written from this project's callers.
package jetbrains.mps.webr.htmlComponent.runtime

/** A key's browser code with its display names (macName is the name shown on Mac). */
class KeyCode {
    var code: Int = 0
    var name: String? = null
    var macName: String? = null
}
