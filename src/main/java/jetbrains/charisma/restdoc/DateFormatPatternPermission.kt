package jetbrains.charisma.restdoc

/**
 * Permission function for pattern that returns true on every call.
 */
object DateFormatPatternPermission : () -> Boolean {
    override fun invoke() : Boolean {
        return true
    }
}
