/*
 * Mac First Page chord: Cmd replaces Ctrl, combined with Shift and the Left arrow.
 */
package jetbrains.charisma.shortcuts

internal object FirstPageMacKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CMD + SHIFT + KeyList.LEFT
  }
}
