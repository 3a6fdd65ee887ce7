package jetbrains.youtrack.parser.api

/**
 * Where the values of a tree stand among the matches of a word: first, after the others, or not at all.
 */
enum class TreeKeyLocation {
    PRIMARY,
    MINOR,
    NONE
}
