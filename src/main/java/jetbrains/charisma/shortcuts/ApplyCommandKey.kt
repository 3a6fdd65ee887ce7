/*
 * Supplies the Enter key, from KeyList, for the ApplyCommand shortcut.
 */
package jetbrains.charisma.shortcuts

internal object ApplyCommandKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.ENTER
  }
}
