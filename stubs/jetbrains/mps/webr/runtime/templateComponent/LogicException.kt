// Stands in for the old web framework's user-facing error (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.templateComponent

/** An error whose message is meant for the user. */
open class LogicException(message: String?) : RuntimeException(message)
