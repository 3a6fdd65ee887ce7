/*
 * Second reporter documentation predicate, which also returns true every time.
 */
package jetbrains.charisma.restdoc

object ReporterDocFlagTwo : () -> Boolean {
    override fun invoke() = true
}
