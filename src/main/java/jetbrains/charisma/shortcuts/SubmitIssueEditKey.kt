/*
 * Returns bare KeyList.ENTER, with no modifier added.
 */
package jetbrains.charisma.shortcuts

object SubmitIssueEditKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (KeyList.ENTER)
  }
}
