/*
 * Supplies the HOME key from KeyList when invoked, for the GoToFirst keystroke.
 */
package jetbrains.charisma.shortcuts

object GoToFirstKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return KeyList.HOME
  }
}
