package jetbrains.charisma.restdoc

/**
 * Always reports true, as a no-argument function marking the owner as required.
 */
object OwnerRequiredFlag : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
