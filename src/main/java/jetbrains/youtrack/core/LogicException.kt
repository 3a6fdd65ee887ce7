package jetbrains.youtrack.core

/**
 * A failure of a rule of the application, with a message meant for the user.
 */
open class LogicException : RuntimeException {
    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    /**
     * Keeps the message of the wrapped exception.
     */
    constructor(cause: Throwable) : super(cause.message, cause)
}
