package jetbrains.charisma.restdoc

/**
 * Permission function for datePattern that returns true on every call.
 */
object DateFormatDatePatternPermission : () -> Boolean {
    override fun invoke() : Boolean {
        return true
    }
}
