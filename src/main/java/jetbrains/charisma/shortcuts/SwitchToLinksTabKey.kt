/*
 * Chains CTRL, SHIFT and the letter "L" through two plus calls.
 */
package jetbrains.charisma.shortcuts

object SwitchToLinksTabKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (CTRL.plus(SHIFT).plus("L"))
  }
}
