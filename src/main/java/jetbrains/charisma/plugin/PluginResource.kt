package jetbrains.charisma.plugin

import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * A sub-resource that a plugin adds under [path] to the elements of a PluggableResource<T> (matched by T).
 */
interface PluginResource<T> {
    val path: String

    operator fun invoke(element: DatabaseEntity): Any?
}
