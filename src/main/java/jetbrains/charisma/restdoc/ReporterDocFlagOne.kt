/*
 * Reporter documentation predicate that returns true on every call.
 */
package jetbrains.charisma.restdoc

object ReporterDocFlagOne : () -> Boolean {
    override fun invoke() = true
}
