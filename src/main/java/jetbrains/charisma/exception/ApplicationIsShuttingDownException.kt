/*
 * Unchecked exception with no message or cause, so callers need not declare it.
 */
package jetbrains.charisma.exception

class ApplicationIsShuttingDownException : RuntimeException()
