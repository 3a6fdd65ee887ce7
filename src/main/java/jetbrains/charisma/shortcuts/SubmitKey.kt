/*
 * Returns CTRL plus KeyList.ENTER, identical to SubmitErrorReportKey's combination.
 */
package jetbrains.charisma.shortcuts

object SubmitKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (CTRL.plus(KeyList.ENTER))
  }
}
