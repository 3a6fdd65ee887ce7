/*
 * Supplies the Backspace key alone for the DeleteIssue_Backspace shortcut.
 */
package jetbrains.charisma.shortcuts

internal object DeleteIssueBackspaceKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.BACKSPACE
  }
}
