/*
 * Supplies the Escape key, from KeyList, for the CancelEdit shortcut.
 */
package jetbrains.charisma.shortcuts

internal object CancelEditKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.ESC
  }
}
