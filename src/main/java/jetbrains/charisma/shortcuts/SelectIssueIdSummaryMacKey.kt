/*
 * Chains SHIFT, CMD, ALT and C, using CMD where CTRL would be.
 */
package jetbrains.charisma.shortcuts

internal object SelectIssueIdSummaryMacKey : () -> KeyKt {
  override operator fun invoke(): KeyKt {
    return SHIFT.plus(CMD).plus(ALT).plus("C");
  }
}
