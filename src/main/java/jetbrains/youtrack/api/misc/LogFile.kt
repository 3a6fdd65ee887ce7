package jetbrains.youtrack.api.misc

/**
 * Which log files to list: all of them, or those written by imports.
 */
enum class LogFile {
    ALL,
    IMPORT
}
