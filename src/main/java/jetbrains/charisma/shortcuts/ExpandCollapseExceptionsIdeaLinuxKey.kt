/*
 * Linux chord for the IDEA-style shortcut: Ctrl, Alt, Shift and numeric key code 61.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsIdeaLinuxKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    // raw key code
    return CTRL + ALT + SHIFT + 61
  }
}
