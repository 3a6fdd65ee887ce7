/*
 * Builds CTRL plus ALT plus numeric key code 61, bound only for Firefox.
 */
package jetbrains.charisma.shortcuts

object IncreaseIssueVisibilityCtrlAltKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + ALT + 61
  }
}
