/*
 * Returns the CTRL modifier combined with KeyList.LEFT as one key combination.
 */
package jetbrains.charisma.shortcuts

object PrevIssueCtrlLeft: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(KeyList.LEFT)
  }
}
