package jetbrains.youtrack.parser.api

/**
 * A tree value that may go stale (its entity removed); stale values are not returned.
 */
interface ValidatableTreeValue {
    val isValid: Boolean
}
