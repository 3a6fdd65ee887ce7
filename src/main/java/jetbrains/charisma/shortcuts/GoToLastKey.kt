/*
 * Supplies the END key from KeyList when invoked, for the GoToLast keystroke.
 */
package jetbrains.charisma.shortcuts

object GoToLastKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.END
  }
}
