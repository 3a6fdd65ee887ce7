package jetbrains.charisma.plugins

/**
 * A kind of custom field: the name it is chosen by, and the type of the values it holds.
 */
interface CustomFieldType<T, V> {
    val name: String
    val valueType: String
}
