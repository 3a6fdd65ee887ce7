/*
 * Plain Expand/Collapse Exceptions chord: Ctrl, Shift and the "/" character.
 */
package jetbrains.charisma.shortcuts

internal object ExpandCollapseExceptionsKeyProvider : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL + SHIFT + "/"
  }
}
