/*
 * Returns the CTRL modifier combined with KeyList.RIGHT as one key combination.
 */
package jetbrains.charisma.shortcuts

object NextIssueCtrlRight: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(KeyList.RIGHT)
  }
}
