/*
 * Go Back chord for systems other than Mac: Ctrl with the Up arrow.
 */
package jetbrains.charisma.shortcuts

internal object GoBackDefaultKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL + KeyList.UP
  }
}
