/*
 * Default chord for the IDEA-style Expand/Collapse Exceptions shortcut: Ctrl, Alt, Shift and the
 * "=" character.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsIdeaDefaultKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL + ALT + SHIFT + "="
  }
}
