/*
 * Resolved-field documentation predicate that returns true on every call.
 */
package jetbrains.charisma.restdoc

object ResolvedDocFlagOne : () -> Boolean {
    override fun invoke() = true
}
