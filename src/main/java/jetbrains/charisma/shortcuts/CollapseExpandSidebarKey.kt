/*
 * Supplies Ctrl plus Shift plus Backspace for the CollapseExpandSidebar shortcut.
 */
package jetbrains.charisma.shortcuts

internal object CollapseExpandSidebarKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + SHIFT + KeyList.BACKSPACE
  }
}
