/*
 * Chains CTRL, ALT and the letter "S" through two plus calls.
 */
package jetbrains.charisma.shortcuts

object TakeScreenshotKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (CTRL.plus(ALT).plus("S"))
  }
}
