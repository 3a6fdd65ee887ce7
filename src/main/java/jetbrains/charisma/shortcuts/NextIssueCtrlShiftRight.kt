/*
 * Returns CTRL, then SHIFT, then KeyList.RIGHT, chained into one key combination.
 */
package jetbrains.charisma.shortcuts

object NextIssueCtrlShiftRight: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus(KeyList.RIGHT)
  }
}
