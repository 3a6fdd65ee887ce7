package jetbrains.charisma.restdoc

/**
 * Stateless condition that returns true on every call.
 */
internal object AlwaysTrue : () -> Boolean {
    override fun invoke() = true
}
