/*
 * Returns CTRL plus KeyList.ENTER, the same combination SubmitKey builds.
 */
package jetbrains.charisma.shortcuts

object SubmitErrorReportKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (CTRL.plus(KeyList.ENTER))
  }
}
