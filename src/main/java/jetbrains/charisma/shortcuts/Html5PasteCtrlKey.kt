/*
 * Builds the CTRL plus V chord, which Html5PasteKeyStroke binds with no OS argument.
 */
package jetbrains.charisma.shortcuts

object Html5PasteCtrlKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + "V"
  }
}
