/*
 * Supplies the key for the Dismiss shortcut: the Escape entry from KeyList.
 */
package jetbrains.charisma.shortcuts

internal object DismissKeyProvider : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return KeyList.ESC
  }
}
