// Stands in for the old web framework's keystroke model (outside code), written from this project's callers.
package jetbrains.mps.webr.htmlComponent.runtime

interface IKey {
    val alt: KeyType
    val ctrl: KeyType
    val meta: KeyType
    val shift: KeyType
    val keyCode: KeyCode
}

/** A key with its modifiers; modifiers left unset are not pressed. */
class Key : IKey {
    override var alt: KeyType = KeyType.FALSE
    override var ctrl: KeyType = KeyType.FALSE
    override var meta: KeyType = KeyType.FALSE
    override var shift: KeyType = KeyType.FALSE
    override var keyCode: KeyCode = KeyCode()
}
