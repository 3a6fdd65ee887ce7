package jetbrains.youtrack.security

/**
 * A signed link whose token cannot be read, does not match, or has expired.
 */
class MalformedSignatureException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
