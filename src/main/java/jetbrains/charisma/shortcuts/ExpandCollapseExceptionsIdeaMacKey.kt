/*
 * Mac chord for the IDEA-style shortcut: the same Ctrl, Alt, Shift and key code 61 as Linux.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsIdeaMacKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    // raw key code
    return CTRL + ALT + SHIFT + 61
  }
}
