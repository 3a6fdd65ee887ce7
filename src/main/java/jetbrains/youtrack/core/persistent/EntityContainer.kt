package jetbrains.youtrack.core.persistent

/**
 * Something that stands for a stored entity and hands it out.
 */
interface EntityContainer<out T> {
    val wrappedEntity: T?
}
