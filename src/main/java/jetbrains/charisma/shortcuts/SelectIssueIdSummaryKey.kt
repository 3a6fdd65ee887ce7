/*
 * Chains SHIFT, CTRL, ALT and C into one key combination.
 */
package jetbrains.charisma.shortcuts

internal object SelectIssueIdSummaryKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return SHIFT.plus(CTRL).plus(ALT).plus("C");
  }
}
