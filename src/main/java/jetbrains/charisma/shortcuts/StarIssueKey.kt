/*
 * Chains CTRL, SHIFT and the character "0" into one combination.
 */
package jetbrains.charisma.shortcuts

internal object StarIssueKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus("0");
  }
}
