/*
 * Parameterless predicate that returns true on every call, keeping no state.
 */
package jetbrains.charisma.restdoc

object UserGroupTeamProjectRequiredTrue : () -> Boolean {
  override fun invoke(): Boolean {
    return true
  }
}
