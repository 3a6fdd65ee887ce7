/*
 * Supplies the Left key, from KeyList, for the CollapseIssue shortcut.
 */
package jetbrains.charisma.shortcuts

internal object CollapseIssueKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.LEFT
  }
}
