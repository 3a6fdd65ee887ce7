/*
 * Returns CTRL, then ALT, then the letter "N", chained into one combination.
 */
package jetbrains.charisma.shortcuts

object NewSubtaskCtrlAltN: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus("N")
  }
}
