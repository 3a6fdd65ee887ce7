// Stands in for the old web framework's session variable initializer (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.session

/** Gives the value a session variable starts with. */
interface SessionVariableInitializer {
    fun getInitialValue(): Any?
}
