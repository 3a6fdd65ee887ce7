/*
 * Predicate taking no arguments that yields true each time it is invoked.
 */
package jetbrains.charisma.restdoc

object UserGroupIconRequiredTrue : () -> Boolean {
  override fun invoke(): Boolean {
    return true
  }
}
