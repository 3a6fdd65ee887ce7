/*
 * Supplies Ctrl plus Shift combined with the raw numeric key code 220.
 */
package jetbrains.charisma.shortcuts

internal object ChangeSwimlanesCollapsedStateKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + SHIFT + 220
  }
}
