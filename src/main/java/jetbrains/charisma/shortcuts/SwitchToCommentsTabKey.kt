/*
 * Chains CTRL, SHIFT and the letter "C" through two plus calls.
 */
package jetbrains.charisma.shortcuts

object SwitchToCommentsTabKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (CTRL.plus(SHIFT).plus("C"))
  }
}
