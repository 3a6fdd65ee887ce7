/*
 * Force Complete key: Ctrl combined with the Space entry from KeyList.
 */
package jetbrains.charisma.shortcuts

internal object ForceCompleteKeyProvider : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL + KeyList.SPACE
  }
}
