/*
 * Returns CTRL, then SHIFT, then KeyList.LEFT, chained into one key combination.
 */
package jetbrains.charisma.shortcuts

object PrevIssueCtrlShiftLeft: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus(KeyList.LEFT)
  }
}
