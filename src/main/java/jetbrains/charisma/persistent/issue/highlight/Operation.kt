package jetbrains.charisma.persistent.issue.highlight

/**
 * What a [Token] writes: its word, or an ellipsis for the text left out.
 */
enum class Operation {
    RAW,
    ELLIPSIS
}
