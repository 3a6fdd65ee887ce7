/*
 * Supplies the Delete key, from KeyList, for the DeleteIssue shortcut.
 */
package jetbrains.charisma.shortcuts

internal object DeleteIssueKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.DELETE
  }
}
