package jetbrains.charisma.persistent.sortOrder

/**
 * An entity kept in order by a number of its own.
 */
interface OrdinalBasedEntity {
    var ordinal: Int
}
