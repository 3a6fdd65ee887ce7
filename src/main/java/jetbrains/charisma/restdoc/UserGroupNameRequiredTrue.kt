/*
 * Constant predicate with no inputs or state that always answers true.
 */
package jetbrains.charisma.restdoc

object UserGroupNameRequiredTrue : () -> Boolean {
  override fun invoke(): Boolean {
    return true
  }
}
