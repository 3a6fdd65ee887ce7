/*
 * Mac Go Back chord: Ctrl, Shift and the Up arrow. Only the added Shift separates it from the
 * default chord.
 */
package jetbrains.charisma.shortcuts

internal object GoBackMacKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL + SHIFT + KeyList.UP
  }
}
