/*
 * Returns bare KeyList.ENTER, the same combination SubmitIssueEditKey returns.
 */
package jetbrains.charisma.shortcuts

object SubmitSearchFieldKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (KeyList.ENTER)
  }
}
