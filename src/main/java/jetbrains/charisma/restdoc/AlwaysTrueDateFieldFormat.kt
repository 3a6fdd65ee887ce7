/*
 * A constant predicate that takes no input, keeps no state and returns true on every call.
 */
package jetbrains.charisma.restdoc

object AlwaysTrueDateFieldFormat : () -> Boolean {
  override fun invoke(): Boolean = true
}
