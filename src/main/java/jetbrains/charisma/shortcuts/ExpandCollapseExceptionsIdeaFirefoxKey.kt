/*
 * Firefox chord for the IDEA-style shortcut: Ctrl with numeric key code 107 instead of a
 * character.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsIdeaFirefoxKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    // raw key code
    return CTRL + 107
  }
}
