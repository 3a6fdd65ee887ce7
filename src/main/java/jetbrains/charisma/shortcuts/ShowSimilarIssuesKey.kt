/*
 * Chains CTRL, SHIFT and the letter S into one combination.
 */
package jetbrains.charisma.shortcuts

internal object ShowSimilarIssuesKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return CTRL.plus(SHIFT).plus("S");
  }
}
