/*
 * Supplies Ctrl plus Alt plus the letter J for CommandDialog.
 */
package jetbrains.charisma.shortcuts

internal object CommandDialogKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + ALT + "J"
  }
}
