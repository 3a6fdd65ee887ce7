/*
 * Returns CMD plus KeyList.ENTER, the CMD variant of SubmitIssueEditKey's bare ENTER.
 */
package jetbrains.charisma.shortcuts

object SubmitIssueEditMacKey : () -> KeyKt {
  override fun invoke(): KeyKt {
    return (CMD.plus(KeyList.ENTER))
  }
}
