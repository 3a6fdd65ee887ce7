package jetbrains.charisma.plugin

/**
 * A named value that a plugin adds to a resource; null leaves it out.
 */
interface ResourceExtension<in R, out T> {
    val name: String

    operator fun get(resource: R): T?
}
