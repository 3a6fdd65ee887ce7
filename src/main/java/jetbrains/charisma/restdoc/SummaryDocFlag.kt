/*
 * Summary documentation predicate that returns true on every call.
 */
package jetbrains.charisma.restdoc

object SummaryDocFlag : () -> Boolean {
    override fun invoke() = true
}
