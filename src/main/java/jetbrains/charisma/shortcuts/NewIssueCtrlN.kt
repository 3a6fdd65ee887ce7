/*
 * Returns the CTRL modifier combined with the letter "N" as a key combination.
 */
package jetbrains.charisma.shortcuts

object NewIssueCtrlN: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus("N")
  }
}
