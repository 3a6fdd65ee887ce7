package jetbrains.youtrack.api.commands

/**
 * The explicit verb of a command ("add", "remove"); a command without one sets the value.
 */
enum class PredefinedCommandType {
    add,
    remove
}
