/*
 * Supplies Ctrl combined with the letter M for the AssignToMe shortcut.
 */
package jetbrains.charisma.shortcuts

internal object AssignToMeKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + "M"
  }
}
