package jetbrains.youtrack.persistent.mention

/**
 * A text field of an entity that mentions are read from and rewritten in; dbName is the name it is stored under.
 */
interface TextProperty<T> {
    val dbName: String

    fun get(entity: T): String?

    fun set(entity: T, value: String?)
}
