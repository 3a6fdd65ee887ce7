/*
 * Builds CTRL plus ALT plus the equals character, bound with no browser argument.
 */
package jetbrains.charisma.shortcuts

object IncreaseIssueVisibilityEqualsKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + ALT + "="
  }
}
