/*
 * Returns CMD plus KeyList.ENTER, the CMD variant of SubmitKey's combination.
 */
package jetbrains.charisma.shortcuts

object SubmitMacKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (CMD.plus(KeyList.ENTER))
  }
}
