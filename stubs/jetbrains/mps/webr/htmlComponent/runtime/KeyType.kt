// Stands in for the old web framework's keystroke model (outside code), written from this project's callers.
package jetbrains.mps.webr.htmlComponent.runtime

/** A modifier's state in a binding: pressed, not pressed, or not looked at. */
enum class KeyType { TRUE, FALSE, IGNORE }
