package jetbrains.charisma.persistent.link

/**
 * Which side of a link type an issue is on: the source (OUTWARD), the target (INWARD), or either side of an
 * undirected type (BOTH).
 */
enum class LinkDirection {
    OUTWARD,
    INWARD,
    BOTH
}
