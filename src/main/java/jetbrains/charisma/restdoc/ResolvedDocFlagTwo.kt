/*
 * Second resolved-field documentation predicate, which likewise returns true every time.
 */
package jetbrains.charisma.restdoc

object ResolvedDocFlagTwo : () -> Boolean {
    override fun invoke() = true
}
