/*
 * Returns CTRL, then ALT, then KeyList.INSERT, chained into one key combination.
 */
package jetbrains.charisma.shortcuts

object NewSubtaskCtrlAltInsert: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus(KeyList.INSERT)
  }
}
