package jetbrains.youtrack.parser.api

/**
 * Selects values of a prefix tree.
 */
fun interface IPredicate {
    fun matches(value: Any?): Boolean
}
