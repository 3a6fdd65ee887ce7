/*
 * First Page chord for systems other than Mac: Ctrl, Shift and the Left arrow.
 */
package jetbrains.charisma.shortcuts

internal object FirstPageDefaultKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL + SHIFT + KeyList.LEFT
  }
}
