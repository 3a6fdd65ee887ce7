package jetbrains.charisma.restdoc

/**
 * Uses no state. Every call returns true.
 */
internal object AlwaysTrue : (() -> Boolean) {
    override fun invoke(): Boolean {
        return true
    }
}
