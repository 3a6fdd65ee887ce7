/*
 * Chains CTRL, SHIFT and the letter "H" through two plus calls.
 */
package jetbrains.charisma.shortcuts

object SwitchToHistoryTabKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (CTRL.plus(SHIFT).plus("H"))
  }
}
