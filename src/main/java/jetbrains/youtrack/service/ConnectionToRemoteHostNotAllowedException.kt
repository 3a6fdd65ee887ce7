package jetbrains.youtrack.service

/**
 * Thrown when an outbound connection filter refuses the host of a request.
 */
class ConnectionToRemoteHostNotAllowedException(message: String) : RuntimeException(message)
