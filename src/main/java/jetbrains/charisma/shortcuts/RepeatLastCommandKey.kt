/*
 * Chains CTRL, ALT and the letter K into one key combination.
 */
package jetbrains.charisma.shortcuts

internal object RepeatLastCommandKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL.plus(ALT).plus("K");
  }
}
