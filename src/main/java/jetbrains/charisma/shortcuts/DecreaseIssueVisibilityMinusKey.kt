/*
 * Supplies Ctrl plus Alt plus the "-" character, the binding without a browser argument.
 */
package jetbrains.charisma.shortcuts

internal object DecreaseIssueVisibilityMinusKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + ALT + "-"
  }
}
