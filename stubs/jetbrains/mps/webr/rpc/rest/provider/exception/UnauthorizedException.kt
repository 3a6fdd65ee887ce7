// Stands in for the old web framework's REST errors (outside code), written from this project's callers.
package jetbrains.mps.webr.rpc.rest.provider.exception

/** Thrown when a REST call needs a signed-in user and has none. */
class UnauthorizedException(message: String? = null) : RuntimeException(message)
